/*
 * Declares the Active Objects operations AOPersistenceUtils relies on: typed lookup, creation with
 * or without an identifier, queries, deletion, transactions, flushing, database reset and access
 * to the EntityManager.
 */
package com.alnono.roadmap.common.data.persistence.ao.common;

import java.util.concurrent.Callable;

import net.java.ao.EntityManager;

public interface IActiveObjectsAccessor {
    String getType();

    <AOEntityType extends AOIdentifiable> AOEntityType get(Class<AOEntityType> aoClazz, int identifier);

    <AOEntityType extends AOIdentifiable> AOEntityType create(Class<AOEntityType> clazz);

    <AOEntityType extends AOIdentifiable> AOEntityType create(Class<AOEntityType> clazz, int theID);

    <AOEntityType extends AOIdentifiable> AOEntityType[] find(Class<AOEntityType> aoClazz);

    <AOEntityType extends AOIdentifiable> AOEntityType[] find(Class<AOEntityType> aoClazz, String whereClause, Object... parameters);

    <AOEntityType extends AOIdentifiable> boolean delete(Class<AOEntityType> aoClazz, AOEntityType entity);
    
    <T> T executeInTransaction(final Callable<T> callable) throws Exception;

    void flush();
    
    /**
     * Declares the broad Exception; ActiveObjectsAccessor narrows it to PersistenceException.
     */
    void resetDatabase() throws Exception;
    
    EntityManager getEntityManager();
}
