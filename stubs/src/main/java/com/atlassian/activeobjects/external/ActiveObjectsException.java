/*
 * Stand-in for the host's API (com.atlassian.activeobjects.external.ActiveObjectsException), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.activeobjects.external;

public class ActiveObjectsException extends RuntimeException {

    public ActiveObjectsException(String message, Throwable cause) {
        super(message, cause);
    }

    public ActiveObjectsException(Throwable cause) {
        super(cause);
    }
}
