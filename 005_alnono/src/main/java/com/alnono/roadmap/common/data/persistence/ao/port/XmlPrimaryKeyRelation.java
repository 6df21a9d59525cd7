package com.alnono.roadmap.common.data.persistence.ao.port;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the key column of a row; on import it gets a new key that the other rows' references are mapped to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface XmlPrimaryKeyRelation {
}
