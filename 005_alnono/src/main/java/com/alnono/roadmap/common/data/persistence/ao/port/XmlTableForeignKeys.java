package com.alnono.roadmap.common.data.persistence.ao.port;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The tables that the rows of an entity type refer to; they are imported first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface XmlTableForeignKeys {

	Class<?>[] value();
}
