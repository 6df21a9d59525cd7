package com.atlassian.jpo.apis;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The range of API versions a bridge implementation works with: from minInclusive up to, but not
 * including, maxExclusive. A bound that is not given leaves that side open; all marks a bridge that
 * works with every version.
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SupportedVersions {

    String minInclusive() default "0";

    String maxExclusive() default "2147483647";

    boolean all() default false;
}
