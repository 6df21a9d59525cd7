package com.alnono.roadmap.common.handlers;

/**
 * Thrown when a handler is declared in a way the secured invocation cannot serve (a programming
 * error, not a user error).
 */
public class BadDeveloperException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BadDeveloperException(String message) {
        super(message);
    }
}
