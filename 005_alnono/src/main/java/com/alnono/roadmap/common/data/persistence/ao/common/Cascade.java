package com.alnono.roadmap.common.data.persistence.ao.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a relation getter whose related rows are deleted, or detached through the reverse setter,
 * when the owning row is deleted. Lower importance cascades run first.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Cascade {

    enum Mode {
        DELETE, NULLIFY
    }

    Mode mode();

    int importance() default 10;

    String reverseSetter() default "";
}
