/*
 * Passes entity lookup, creation, search and deletion straight through to an ActiveObjects
 * service. executeInTransaction runs a Callable inside an ActiveObjects transaction callback. Any
 * exception the Callable throws becomes the callback's return value and is rethrown after the
 * transaction call returns, so the caller gets the original checked exception. getEntityManager
 * caches the underlying EntityManager in a field on first use. It reaches the manager through a
 * door-stop entity and creates that entity when none exists.
 */
package com.alnono.roadmap.common.data.activeobjects;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.pocketknife.api.logging.Log;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.entities.doorstop.AODoorStop;

import java.util.concurrent.Callable;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.RawEntity;

public class ActiveObjectsAccessorImpl implements ActiveObjectsAccessor {
	private final static Log LOGGER = Log.with(ActiveObjectsAccessorImpl.class);

	/**
	 * Null until getEntityManager first succeeds, and reused by every later call.
	 */
	private EntityManager entityManager;
	private final ActiveObjects ao;

	public ActiveObjectsAccessorImpl(ActiveObjects ao) {
		this.ao = ao;
	}

	@Override
	public <AOEntityType extends AOIdentifiable> AOEntityType get(Class<AOEntityType> aoClazz,
			int identifier) {
		return ao.get(aoClazz, identifier);
	}

	@Override
	public <AOEntityType extends AOIdentifiable> AOEntityType create(Class<AOEntityType> aoClazz) {
		// An empty DBParam array creates the row without presetting any column.
		return ao.create(aoClazz, new DBParam[] {});
	}

	@Override
	public <AOEntityType extends AOIdentifiable> AOEntityType create(Class<AOEntityType> aoClazz,
			int identifier) {
		// ID_OTHER is the primary key column, so the row keeps the given identifier.
		return ao.create(aoClazz, new DBParam[] { new DBParam("ID_OTHER", identifier) });
	}

	@Override
	public <AOEntityType extends AOIdentifiable> AOEntityType[] find(Class<AOEntityType> aoClazz) {
		// A failing find prints the entity class name to standard output and rethrows the same
		// exception unchanged.
		try {
			return ao.find(aoClazz);
		} catch (RuntimeException ex) {
			System.out.println("AO-ACCESSOR-ON-FIND-EXCEPTION for class " + aoClazz.getName());
			throw ex;
		}
	}

	@Override
	public <AOEntityType extends AOIdentifiable> AOEntityType[] find(Class<AOEntityType> aoClazz,
			String whereClause, Object... parameters) {
		return ao.find(aoClazz, whereClause, parameters);
	}

	@Override
	public <AOEntityType extends AOIdentifiable> boolean delete(Class<AOEntityType> aoClazz,
			AOEntityType entity) {
		// A null entity deletes nothing and reports false; otherwise the single entity is deleted
		// and true is returned.
		if (entity != null) {
			ao.delete(new RawEntity[] { entity });
			return true;
		}

		return false;
	}

	@Override
	public <T> T executeInTransaction(final Callable<T> callable) throws Exception {
		// exceptions are handed out of the transaction as return value and rethrown here
		Object retVal = ao.executeInTransaction(new TransactionCallback<Object>() {
			@Override
			public Object doInTransaction() {
				try {
					return callable.call();
				} catch (Exception ex) {
					return ex;
				}
			}
		});

		// An Exception value here came from the Callable, so it is thrown with its own type; an
		// IOException from call() reaches the caller as that IOException.
		if (retVal instanceof Exception) {
			throw (Exception) retVal;
		}

		// Unchecked cast: the value is whatever the Callable returned, typed by the caller's T.
		return (T) retVal;
	}

	@Override
	public void flush() {
		ao.flushAll();
	}

	@Override
	public EntityManager getEntityManager() {
		try {
			// Only the first successful call does the lookup; later calls return the cached
			// manager.
			if (entityManager == null) {
				LOGGER.info("No entity manager available, getting AODoorStop...");
				// The first door stop row is only a handle for reaching the EntityManager, and it is
				// created if absent.
				AODoorStop[] doorStops = ao.find(AODoorStop.class);
				// Any existing door stop serves; with several rows the first one found is used.
				AODoorStop doorStop = doorStops.length > 0 ? doorStops[0] : null;
				LOGGER.info("Got AODoorStop: " + doorStop);
				if (doorStop == null) {
					LOGGER.info("DoorStop was null, creating");
					doorStop = ao.create(AODoorStop.class, new DBParam[] {});
					doorStop.save();
					LOGGER.info("Created door stop: Entity manager is : " + doorStop.getEntityManager());
				}
				entityManager = doorStop.getEntityManager();
			}
			return entityManager;
		} catch (Exception ex) {
			LOGGER.error("Entity Manager not accessible via AODoorStop.", new Object[] { ex });
			throw new RuntimeException("Entity Manager not accessible via AODoorStop.", ex);
		}
	}

}
