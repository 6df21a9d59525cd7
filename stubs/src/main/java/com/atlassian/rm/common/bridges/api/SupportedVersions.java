/*
 * Stand-in for the host's API (com.atlassian.rm.common.bridges.api.SupportedVersions), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.rm.common.bridges.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** The range of host versions a bridge implementation serves: from minInclusive up to, not including, maxExclusive. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SupportedVersions {

    String minInclusive() default "";

    String maxExclusive() default "";
}
