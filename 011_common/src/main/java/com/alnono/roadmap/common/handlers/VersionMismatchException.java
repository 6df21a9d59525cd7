/*
 * Both versions are kept as fields and joined into the message, so a caller catching this can
 * report which version was expected and which was found; a null version prints as "null" in the
 * message.
 */
package com.alnono.roadmap.common.handlers;

/**
 * Thrown when the entity version a client sent differs from the stored one.
 */
public class VersionMismatchException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Long exceptedVersion;
    private final Long actualVersion;

    public VersionMismatchException(Long exceptedVersion, Long actualVersion) {
        super("Version mismatch; expected: " + exceptedVersion + ", actual: " + actualVersion);
        this.exceptedVersion = exceptedVersion;
        this.actualVersion = actualVersion;
    }

    public Long getExceptedVersion() {
        return exceptedVersion;
    }

    public Long getActualVersion() {
        return actualVersion;
    }
}
