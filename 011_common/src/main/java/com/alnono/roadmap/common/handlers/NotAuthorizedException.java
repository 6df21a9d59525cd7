package com.alnono.roadmap.common.handlers;

/**
 * Thrown when the current user lacks the plan or plug-in permission a call requires.
 */
public class NotAuthorizedException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotAuthorizedException() {
        super();
    }
}
