/*
 * Access to Active Objects for entity types that extend AOIdentifiable: lookup and creation by int
 * id, search with a where clause and parameters, deletion, and running a Callable in a
 * transaction. It also gives direct access to the underlying EntityManager.
 */
package com.alnono.roadmap.common.data.activeobjects;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;

import java.util.concurrent.Callable;

import net.java.ao.EntityManager;

/**
 * Access to the active objects of the host.
 */
public interface ActiveObjectsAccessor {

    <AOEntityType extends AOIdentifiable> AOEntityType get(Class<AOEntityType> aoClazz, int identifier);

    <AOEntityType extends AOIdentifiable> AOEntityType create(Class<AOEntityType> aoClazz);

    <AOEntityType extends AOIdentifiable> AOEntityType create(Class<AOEntityType> aoClazz, int identifier);

    <AOEntityType extends AOIdentifiable> AOEntityType[] find(Class<AOEntityType> aoClazz);

    <AOEntityType extends AOIdentifiable> AOEntityType[] find(Class<AOEntityType> aoClazz, String whereClause,
            Object... parameters);

    <AOEntityType extends AOIdentifiable> boolean delete(Class<AOEntityType> aoClazz, AOEntityType entity);

    <T> T executeInTransaction(Callable<T> callable) throws Exception;

    void flush();

    /**
     * Exposes the net.java.ao EntityManager for work the other methods do not cover.
     */
    EntityManager getEntityManager();
}
