package com.alnono.roadmap.common.data.persistence;

/**
 * Raised when the version a client sent for an entity is not the stored one.
 */
public class VersionConflictException extends PersistenceException {

    private static final long serialVersionUID = 1L;

    /**
     * @param entityClazz the type of the entity
     * @param expectedVersion the version the client sent, null if it sent none or none that is a number
     * @param actualVersion the stored version
     */
    public VersionConflictException(Class<?> entityClazz, Long expectedVersion, Long actualVersion) {
        super(String.format("Version conflict on %s: expected version %s, stored version %s.",
                entityClazz == null ? null : entityClazz.getSimpleName(), expectedVersion, actualVersion));
    }
}
