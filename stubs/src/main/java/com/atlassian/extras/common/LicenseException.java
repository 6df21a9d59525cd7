/*
 * Stand-in for the host's API (com.atlassian.extras.common.LicenseException), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.extras.common;

public class LicenseException extends RuntimeException {

    public LicenseException(String message) {
        super(message);
    }

    public LicenseException(String message, Throwable cause) {
        super(message, cause);
    }
}
