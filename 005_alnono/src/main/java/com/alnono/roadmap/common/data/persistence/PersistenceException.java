package com.alnono.roadmap.common.data.persistence;

/**
 * Raised when an entity cannot be stored, read or deleted.
 */
public class PersistenceException extends Exception {

    private static final long serialVersionUID = 1L;

    public PersistenceException(String message) {
        super(message);
    }

    public PersistenceException(String message, Throwable cause) {
        super(message, cause);
    }
}
