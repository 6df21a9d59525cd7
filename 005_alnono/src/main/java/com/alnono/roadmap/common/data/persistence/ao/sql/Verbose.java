package com.alnono.roadmap.common.data.persistence.ao.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Put on the sql(AOQueryGenerator) method of a statement callback to log its SQL, timings and parameters.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Verbose {
}
