/*
 * Declares the entity-level data access contract that pairs a domain entity type (IIdentifiable)
 * with its active-objects type (AOIdentifiable), so callers pass class tokens and get domain
 * entities back. persist converts through an AOTransformer, get looks one up by String or int id,
 * find lists all rows or filters them by a where clause with positional parameters, and delete
 * takes both class tokens. Where EntityType appears only in the return type (create, get, find),
 * Java infers it from the caller's assignment target. Entity operations fail with
 * PersistenceException, while the connection and reset methods use their own exceptions.
 */
package com.alnono.roadmap.common.data.activeobjects;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.AOTransformer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;

/**
 * Entity level operations over the active objects accessor: persist with a transformer, get, find and
 * delete with cascades, the raw connection and the database reset.
 */
public interface ActiveObjectsUtilities {

    <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType persist(
            Class<EntityType> entityClazz, Class<AOEntityType> aoClazz, EntityType entity, AOTransformer transformer,
            boolean silent) throws PersistenceException;

    <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType create(Class<AOEntityType> clazz);

    <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType get(Class<AOEntityType> clazz,
            String id) throws PersistenceException;

    <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType get(Class<AOEntityType> clazz,
            int id) throws PersistenceException;

    <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> boolean delete(
            Class<EntityType> entityClazz, Class<AOEntityType> clazz, String id) throws PersistenceException;

    <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> List<EntityType> find(
            Class<AOEntityType> clazz) throws PersistenceException;

    <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> List<EntityType> find(
            Class<AOEntityType> clazz, String whereClause, Object... parameters) throws PersistenceException;

    ActiveObjectsAccessor getAccessor();

    /**
     * Declares plain Exception, so any caller must catch or rethrow every checked exception.
     */
    void resetDatabase() throws Exception;

    /**
     * Declares only SQLException, so callers can handle it together with their other JDBC errors.
     */
    Connection getOrCreateConnection() throws SQLException;
}
