package com.alnono.roadmap.common.extensions.versions;

/**
 * A version could not be created for a reason the host reported as the message.
 */
public class UnhandledCreateVersionErrorException extends Exception {

    private static final long serialVersionUID = 1L;

    public UnhandledCreateVersionErrorException(String message) {
        super(message);
    }
}
