/*
 * Method annotation holding a User, retained at runtime so it can be read reflectively.
 */
package it.login;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface ProjectCreationLogin
{
    User user();
}
