package com.alnono.roadmap.common.data.persistence.ao.port;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The XML name of a table row (on an entity type) or of a column (on a getter) in a plan export.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface XmlName {

	String value();
}
