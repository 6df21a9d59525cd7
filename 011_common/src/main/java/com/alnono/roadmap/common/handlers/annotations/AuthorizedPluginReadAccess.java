package com.alnono.roadmap.common.handlers.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read reflectively at runtime: a plug-in wide permission check for calls without an entity
 * context.
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface AuthorizedPluginReadAccess
{
}
