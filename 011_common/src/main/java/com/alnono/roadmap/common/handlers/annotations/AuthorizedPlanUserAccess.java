package com.alnono.roadmap.common.handlers.annotations;

import com.alnono.roadmap.common.handlers.VersionIncrementMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read reflectively at runtime. Plan and entity version increments both default to On unless a
 * method turns them off.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthorizedPlanUserAccess
{
    boolean entityNeeded() default false;

    VersionIncrementMode incrementPlanVersion() default VersionIncrementMode.On;

    VersionIncrementMode incrementEntityVersion() default VersionIncrementMode.On;
}
