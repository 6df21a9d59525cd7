/*
 * Wraps an ActiveObjects accessor to persist, fetch, find and delete AO rows for domain entities,
 * handing back the AO objects themselves cast to the domain type. Deletes first run
 * reflection-driven cascades over the AO interface's annotated relation methods: CustomCascade
 * methods are invoked, then Cascade relations are either nulled out or deleted, with deletes
 * routed through the persistence index or back through delete recursively. String identifiers are
 * parsed to ints, and invalid ones become PersistenceExceptions. Writes save and then flush, and
 * the int get also flushes before reading.
 */
package com.alnono.roadmap.common.data.activeobjects;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.AOTransformer;
import com.alnono.roadmap.common.data.persistence.ao.common.Cascade;
import com.alnono.roadmap.common.data.persistence.ao.common.CustomCascade;
import com.alnono.roadmap.common.data.persistence.ao.common.DBResetSQL;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.TreeMap;

import net.java.ao.OneToMany;
import net.java.ao.OneToOne;

public class ActiveObjectsUtilitiesImpl implements ActiveObjectsUtilities {

    private static final Log LOGGER = Log.with(ActiveObjectsUtilitiesImpl.class);

    private final ActiveObjectsAccessor accessor;

    private final PersistenceIndex persistenceIndex;

    public ActiveObjectsUtilitiesImpl(ActiveObjectsAccessor accessor, PersistenceIndex persistenceIndex) {
        this.accessor = accessor;
        this.persistenceIndex = persistenceIndex;
    }

    /**
     * Handles three cases: no entity creates an empty AO row, an entity that already is the AO is
     * saved as is, and any other entity is copied through the transformer into a found or newly
     * created AO. The returned object is always the AO instance cast to the entity type.
     */
    @Override
    public final <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType persist(
            Class<EntityType> entityClazz, Class<AOEntityType> aoClazz, EntityType entity,
            AOTransformer transformer, boolean silent) throws PersistenceException {

        // Without an entity a fresh AO is created
        if (entity == null) {
            return (EntityType) accessor.create(aoClazz);
        }
        AOEntityType aoEntity = null;

        // Handle updates
        if (aoClazz.isInstance(entity)) {
            // Update the entity isn't necessary
            // Since the AO has already been updated in place
            aoEntity = (AOEntityType) entity;
        } else {
            // Check if the target AO is present
            if (entity.getId() != null) {
                // The string id must parse as an int; for example "42" looks up row 42, while
                // "abc" throws a PersistenceException before any database access.
                aoEntity = accessor.get(aoClazz, convertIdentifier(entity.getId()));

                if (aoEntity == null) {
                    // If no row exists with that id, the new row is created with the same id, so
                    // the caller's identifier survives the write.
                    aoEntity = accessor.create(aoClazz, convertIdentifier(entity.getId()));
                }
            }
            // Otherwise create the AO
            else {
                aoEntity = accessor.create(aoClazz);
            }

            try {
                // Any transformer failure, checked or unchecked, is wrapped so callers only need
                // to handle PersistenceException.
                transformer.copyValues(entity, aoEntity);
            } catch (Exception ex) {
                throw new PersistenceException("Transformer failed.", ex);
            }
        }
        // Saving and then flushing makes the write visible to later reads through the same
        // accessor.
        aoEntity.save();
        accessor.flush();

        return (EntityType) aoEntity;
    }

    @Override
    public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType create(Class<AOEntityType> clazz) {
        AOEntityType aoEntity = accessor.create(clazz);

        return (EntityType) aoEntity;
    }

    @Override
    public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType get(Class<AOEntityType> clazz, String id) throws PersistenceException {
        return get(clazz, convertIdentifier(id));
    }

    @Override
    public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType get(Class<AOEntityType> clazz, int id) throws PersistenceException {
	// Flushing first ensures that pending writes are visible to this lookup.
	accessor.flush();
	return (EntityType) accessor.get(clazz, id);
    }

    @Override
    public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> boolean delete(Class<EntityType> entityClazz, Class<AOEntityType> clazz, String id) throws PersistenceException {
	// The lookup result may be null; the cascade then does nothing, and that null is passed on to
	// the accessor's delete.
	AOEntityType entity = accessor.get(clazz, convertIdentifier(id));
	cascadeDeleteOneToManyRelations(entityClazz, clazz, entity);
        boolean retVal = accessor.delete(clazz, entity);
        return retVal;
    }

    @Override
    public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> List<EntityType> find(Class<AOEntityType> clazz) throws PersistenceException {
        AOEntityType[] list = accessor.find(clazz);
        List<EntityType> retVal = Lists.newArrayList();
        // Each AO in the array is cast to the entity type, and an empty result gives an empty
        // list.
        for (AOEntityType item : list)
            retVal.add((EntityType) item);
        return retVal;
    }

    @Override
    public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> List<EntityType> find(Class<AOEntityType> clazz, String whereClause, Object... parameters) throws PersistenceException {
        AOEntityType[] list = accessor.find(clazz, whereClause, parameters);
        List<EntityType> retVal = Lists.newArrayList();
        for (AOEntityType item : list)
            retVal.add((EntityType) item);
        return retVal;
    }

    /**
     * Integer.parseInt also rejects null and values outside the int range, so these inputs are
     * reported as invalid identifiers too.
     */
    private static final int convertIdentifier(String identifier) throws PersistenceException {
        try {
            return Integer.parseInt(identifier);
        } catch (NumberFormatException ex) {
            throw new PersistenceException(String.format("Identifier '%s' is not a valid ActiveObject identifier.", identifier), ex);
        }
    }

    /**
     * Runs before the parent row is removed so that dependent rows are cleared or deleted first.
     * Every step is skipped when the entity is null.
     */
    private <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> void cascadeDeleteOneToManyRelations(Class<EntityType> entityType, Class<AOEntityType> clazz, AOEntityType entity) throws PersistenceException {

	//first find all the methods with @CustomCascade and execute them
	for (Method method : clazz.getMethods()) {
	    CustomCascade cascade = method.getAnnotation(CustomCascade.class);
	    try {
		if (cascade != null && entity != null) {
		    method.invoke(entity);
		}
	    } catch (Exception ex) {
		throw new PersistenceException("Failed to custom cascade.", ex);
	    }
	}

	//then find every other method with an @Cascade annotation and prepare it for invocation in importance order
	TreeMap<Integer, List<Method>> methodsToCascade = Maps.newTreeMap();

	for (Method method : clazz.getMethods()) {
	    if (method != null && entity != null) {
		Cascade cascade = method.getAnnotation(Cascade.class);
		if (cascade != null) {
		    int importance = cascade.importance();
		    if (!methodsToCascade.containsKey(importance)) {
			methodsToCascade.put(importance, Lists.newArrayList(method));
		    } else {
			methodsToCascade.get(importance).add(method);
		    }
		}
	    }
	}

	//now cascade all the things...
	for (Integer importance : methodsToCascade.keySet()) {
	    for (Method method : methodsToCascade.get(importance)) {
		OneToMany oneToManyAnnotation = method.getAnnotation(OneToMany.class);
		OneToOne oneToOneAnnotation = method.getAnnotation(OneToOne.class);

		try {
		    if (method != null && entity != null) {
			Cascade cascade = method.getAnnotation(Cascade.class);

			if (cascade != null) {
			    if (oneToManyAnnotation != null) {
				// A one-to-many method returns an array of children, and the element type of that
				// array identifies the child AO interface.
				AOIdentifiable[] children = (AOIdentifiable[]) method.invoke(entity);
				Class childEntityType = method.getReturnType().getComponentType();
    
				for (AOIdentifiable identifiable : children) {
				    switch (cascade.mode()) {
					case NULLIFY:
					    String reverseSetter = cascade.reverseSetter();
					    // The reverse setter is looked up on the child with the parent's AO type
					    // as its parameter; calling it with null detaches the child, and the
					    // following save persists that change.
					    childEntityType.getMethod(reverseSetter, clazz).invoke(identifiable, clazz.cast(null));
					    identifiable.save();
					    break;
					case DELETE:
					    // The child is deleted through the first persistence bean whose AO
					    // interface matches the child's type; if no bean matches, the child is
					    // left in place.
					    for (IEntityPersistence persistence : persistenceIndex.getPersistenceBeans()) {
						if (persistence.getDbInterfaceClass() == childEntityType) {
						    persistence.delete(String.valueOf(identifiable.getIntegerId()), true);
						    break;
						}
					    }
					    break;
				    }
				}
			    } else if (oneToOneAnnotation != null) {
				AOIdentifiable relation = (AOIdentifiable) method.invoke(entity);
				Class childEntityType = method.getReturnType();
				
				if (relation != null) {
				    switch (cascade.mode()) {
					case NULLIFY:
					    String reverseSetter = cascade.reverseSetter();
					    childEntityType.getMethod(reverseSetter, clazz).invoke(relation, clazz.cast(null));
					    relation.save();
					    break;
					case DELETE:
					    // This recurses into delete, so the related row's own cascades run before
					    // it is removed.
					    delete(entityType, childEntityType, relation.getId());
				    }
				}
			    }
			}
		    }
		} catch (Exception ex) {
		    throw new PersistenceException("Failed to cascade delete relation '" + method + "'", ex);
		}
	    }
	}
    }

    @Override
    public ActiveObjectsAccessor getAccessor() {
	return accessor;
    }

    @Override
    public void resetDatabase() throws Exception {
	long start = System.currentTimeMillis();

        // The reset SQL receives this utilities object to do its work, and the elapsed time is
        // logged in milliseconds.
        DBResetSQL sql = new DBResetSQL(this);
	sql.reset();

	LOGGER.info("Database reset (" + (System.currentTimeMillis() - start) + "ms).");
    }

    @Override
    public Connection getOrCreateConnection() throws SQLException {
	// The connection comes from the ActiveObjects entity manager's database provider.
	return getAccessor().getEntityManager().getProvider().getConnection();
    }

}
