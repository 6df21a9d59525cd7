package com.alnono.roadmap.common.handlers.annotations;

import com.alnono.roadmap.common.handlers.VersionIncrementMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read reflectively at runtime. Plan, entity and scheduling version increments all default to On
 * unless a method turns them off; Dynamic leaves the scheduling version to the handler.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthorizedPlanUserAccess
{
    boolean entityNeeded() default false;

    VersionIncrementMode incrementPlanVersion() default VersionIncrementMode.On;

    VersionIncrementMode incrementEntityVersion() default VersionIncrementMode.On;

    VersionIncrementMode incrementSchedulingVersion() default VersionIncrementMode.On;
}
