package com.atlassian.jpo.apis;

/**
 * The version of an API could not be read, e.g. because the plug-in that provides it is not
 * installed.
 */
public class VersionNotAvailableException extends Exception {

    public VersionNotAvailableException(String message) {
        super(message);
    }

    public VersionNotAvailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
