package com.alnono.roadmap.common.data.persistence;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.Collection;

/**
 * Index of the entity persistence services and access to the other beans of the context.
 */
public interface PersistenceIndex {

    /**
     * All entity persistence services.
     */
    Collection<IEntityPersistence<?>> getPersistenceBeans();

    <T> T getBeanFromContext(Class<T> clazz);
}
