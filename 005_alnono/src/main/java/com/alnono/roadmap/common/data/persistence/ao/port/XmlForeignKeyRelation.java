package com.alnono.roadmap.common.data.persistence.ao.port;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a column holding the key of a row of another table, so that the key is mapped on import. The table
 * is {@link #value()}, or the getter's return type when unset; {@link #prefix()} is text before the key (as in
 * "plan-12"); with {@link #dependsOn()} the table is given by another column and resolved by the persistence.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XmlForeignKeyRelation {

	Class<?> value() default void.class;

	String prefix() default "";

	String dependsOn() default "";
}
