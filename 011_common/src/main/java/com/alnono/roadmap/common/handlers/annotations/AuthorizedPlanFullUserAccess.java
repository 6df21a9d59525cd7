package com.alnono.roadmap.common.handlers.annotations;

import com.alnono.roadmap.common.handlers.VersionIncrementMode;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read reflectively at runtime. Needs FullEditor on the plug-in and Editor on the plan.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthorizedPlanFullUserAccess
{
    boolean entityNeeded() default false;

    VersionIncrementMode incrementPlanVersion() default VersionIncrementMode.On;

    VersionIncrementMode incrementEntityVersion() default VersionIncrementMode.On;
}
