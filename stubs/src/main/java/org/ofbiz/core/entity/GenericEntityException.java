/*
 * Stand-in for the host's API (org.ofbiz.core.entity.GenericEntityException), which no registry serves:
 * only the members the project calls.
 */
package org.ofbiz.core.entity;

public class GenericEntityException extends Exception {

    public GenericEntityException(String message) {
        super(message);
    }

    public GenericEntityException(String message, Throwable cause) {
        super(message, cause);
    }
}
