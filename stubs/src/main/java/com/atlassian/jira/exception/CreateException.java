/*
 * Stand-in for the host's API (com.atlassian.jira.exception.CreateException), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.exception;

public class CreateException extends Exception {

    public CreateException(String message) {
        super(message);
    }

    public CreateException(String message, Throwable cause) {
        super(message, cause);
    }

    public CreateException(Throwable cause) {
        super(cause);
    }
}
