package com.alnono.roadmap.common.data.integrity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the integrity checkers that must run before the annotated one.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DatabaseIntegrityConfiguration {

	Class<? extends DatabaseIntegrityChecker>[] requires() default {};
}
