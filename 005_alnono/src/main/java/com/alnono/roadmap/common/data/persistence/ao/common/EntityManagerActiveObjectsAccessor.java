/*
 * Adapts an Active Objects EntityManager to the ActiveObjectsAccessor interface: each operation
 * forwards to the manager given at construction and rethrows database errors as RuntimeExceptions
 * labelled with the operation name. The type string is only stored and returned. getEntityManager
 * instead reads the manager from a door-stop entity, creating and saving that row when none
 * exists, and keeps the result in a field for later calls. executeInTransaction runs a Callable
 * inside an Active Objects Transaction on the constructor's manager.
 */
package com.alnono.roadmap.common.data.persistence.ao.common;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsAccessor;
import com.alnono.roadmap.common.data.persistence.ao.entities.doorstop.AODoorStop;

import java.sql.SQLException;
import java.util.concurrent.Callable;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;
import net.java.ao.RawEntity;
import net.java.ao.Transaction;

public class EntityManagerActiveObjectsAccessor implements ActiveObjectsAccessor {
    /**
     * Filled by the first getEntityManager call of this accessor and returned by every later one.
     */
    private EntityManager ENTITY_MANAGER;

    private final EntityManager entityManager;
    private final String type;

    public EntityManagerActiveObjectsAccessor(EntityManager entityManager, String type) {
        this.entityManager = entityManager;
        this.type = type;
    }

    public String getType() {
        return type;
    }

    @Override
    public <AOEntityType extends AOIdentifiable> AOEntityType get(Class<AOEntityType> clazz, int id) {
        try {
            return entityManager.get(clazz, id);
        } catch (SQLException e) {
            throw new RuntimeException("GET failed", e);
        }
    }

    @Override
    public <AOEntityType extends AOIdentifiable> AOEntityType create(Class<AOEntityType> aoClazz) {
        try {
            // Unlike the other methods, this one wraps every Exception, not just SQLException.
            return entityManager.create(aoClazz, new DBParam[0]);
        } catch (Exception e) {
            throw new RuntimeException("CREATE failed", e);
        }
    }

    @Override
    public <AOEntityType extends AOIdentifiable> AOEntityType create(Class<AOEntityType> aoClazz, int identifier) {
        try {
            // The caller chooses the key: the ID_OTHER column is set to the given identifier, and
            // a database refusal arrives as SQLException and is wrapped.
            return entityManager.create(aoClazz, new DBParam("ID_OTHER", identifier));
        } catch (SQLException e) {
            throw new RuntimeException("CREATE with id failed", e);
        }
    }

    @Override
    public <AOEntityType extends AOIdentifiable> AOEntityType[] find(Class<AOEntityType> clazz) {
        try {
            return entityManager.find(clazz);
        } catch (SQLException e) {
            throw new RuntimeException("FIND failed", e);
        }
    }

    @Override
    public <AOEntityType extends AOIdentifiable> AOEntityType[] find(Class<AOEntityType> clazz, String s, Object... objects) {
        try {
            // s is the WHERE criteria and objects fill its placeholders in order, both passed to
            // EntityManager.find unchanged.
            return entityManager.find(clazz, s, objects);
        } catch (SQLException ex) {
            throw new RuntimeException("FIND with WHERE failed", ex);
        }
    }

    @Override
    public <AOEntityType extends AOIdentifiable> boolean delete(Class<AOEntityType> clazz, AOEntityType entity) {
        try {
            // A null entity returns false without touching the database; true means the delete was
            // issued.
            if (entity == null) {
                return false;
            } else {
                entityManager.delete(new RawEntity[]{entity});
                return true;
            }
        } catch (SQLException e) {
            throw new RuntimeException("DELETE failed", e);
        }
    }

    @Override
    public <T> T executeInTransaction(final Callable<T> callable) throws Exception {
        return new Transaction<T>(entityManager) {

            @Override
            protected T run() throws SQLException {
                try {
                    // Any exception from the callable, checked or not, is rewrapped as
                    // SQLException, the only checked type run may throw, so the Transaction sees
                    // it as a failure and execute rethrows it.
                    return callable.call();
                } catch (Exception e) {
                    throw new SQLException("Failed to execute in Transaction.", e);
                }
            }
        }.execute();
    }


    @Override
    public void flush() {
        // flushAll acts on every entity the manager tracks, not on one entity type.
        entityManager.flushAll();
    }

    @Override
    public EntityManager getEntityManager() {
        try {
            if (ENTITY_MANAGER == null) {
                // the door-stop entity is used to reach the underlying entity manager
                AODoorStop[] doorStops = entityManager.find(AODoorStop.class);
                AODoorStop doorStop = doorStops.length > 0 ? doorStops[0] : null;
                // If no door-stop row exists, one is created and saved so an entity is always
                // available to read the manager from.
                if (doorStop == null) {
                    doorStop = entityManager.create(AODoorStop.class, new DBParam[0]);
                    doorStop.save();
                }
                // Once set, later calls skip both the find and the create.
                ENTITY_MANAGER = doorStop.getEntityManager();
            }

            return ENTITY_MANAGER;
        } catch (Exception ex) {
            // Failures of the find, the create, the save or the manager lookup all end up here.
            throw new RuntimeException("EntityManager not accessible via reflection!", ex);
        }
    }
}
