/*
 * Stand-in for the host's API (com.atlassian.plugin.spring.scanner.annotation.export.ExportAsService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.plugin.spring.scanner.annotation.export;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks a component that the plug-in exports to the host as a service, under the given interfaces or all it implements. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ExportAsService {

    Class<?>[] value() default {};
}
