package com.alnono.roadmap.common.handlers;

/**
 * Thrown while an entity context is set up when the requested entity does not exist.
 */
public class NotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public NotFoundException() {
        super();
    }
}
