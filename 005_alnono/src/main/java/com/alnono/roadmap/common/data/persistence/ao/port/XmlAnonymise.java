package com.alnono.roadmap.common.data.persistence.ao.port;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a column whose value is replaced by the given provider when a plan is exported anonymised.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XmlAnonymise {

	Class<? extends IAnonymisationProvider> value();
}
