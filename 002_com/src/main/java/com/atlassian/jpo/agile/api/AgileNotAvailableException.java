package com.atlassian.jpo.agile.api;

/**
 * The Agile plug-in, or the service asked of it, can't be reached.
 */
public class AgileNotAvailableException extends Exception {

    public AgileNotAvailableException(String message) {
        super(message);
    }

    public AgileNotAvailableException(Throwable cause) {
        super(cause);
    }
}
