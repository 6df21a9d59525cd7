/*
 * Declares the persistence contract for one kind of identifiable entity, addressed by string ids:
 * reading, saving with an optional silent flag, deleting and listing entities, plus existence and
 * info lookups, a per-plan version counter, and hooks that add per-plan queries to a shared
 * AOQueryGenerator. Entity-level operations report failures as PersistenceException, while the
 * info, existence, version and query methods let SQLException through to the caller.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.port.IKeyResolver;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * interface for a standard documented entity.
 * 
 * @param <TEntityInterface>
 *            the type of an entity interface
 */
public interface IEntityPersistence<TEntityInterface extends IIdentifiable> {

	public abstract Class<? extends IEntityPersistence> getPersistenceType();

	public Class<TEntityInterface> getEntityClass();

	public Class<?> getDbInterfaceClass();

	public abstract TEntityInterface get(String id) throws PersistenceException;

	public abstract TEntityInterface persist(TEntityInterface entity) throws PersistenceException;

	public abstract TEntityInterface persistSilent(TEntityInterface entity) throws PersistenceException;

	public abstract TEntityInterface persist(TEntityInterface entity, boolean silent) throws PersistenceException;;

	public abstract boolean delete(String id, boolean silent) throws PersistenceException;

	public abstract List<TEntityInterface> list() throws PersistenceException;

	public EntityInfo getEntityInfo(String id) throws SQLException;

	public List<EntityInfo> getEntityInfos(Collection<String> ids) throws SQLException;

	public boolean exists(String id) throws SQLException;

	public List<String> existingSubset(List<String> ids) throws SQLException;

	public Long incrementVersion(String planId) throws SQLException;

	public Long getVersion(String planId) throws SQLException;

	/**
	 * Returns nothing, so its only output is what it adds to the query generator that the caller
	 * passes in and keeps.
	 */
	public void selectAllForPlan(AOQueryGenerator queryGenerator, String planId, boolean isNotExcludeItems) throws SQLException;

	public void getRowCountQueryForPlan(AOQueryGenerator queryGenerator, String planId) throws SQLException;

	public IKeyResolver getForeignKeyResolver(String field);

	public void onAfterCreate(TEntityInterface entity) throws PersistenceException;

}
