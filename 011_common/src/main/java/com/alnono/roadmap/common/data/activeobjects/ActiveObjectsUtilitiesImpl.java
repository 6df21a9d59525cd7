/*
 * Connects domain entities to ActiveObjects records through the shared accessor. persist turns an
 * entity into an AO record: it reuses the entity if it already is a record, or else fetches or
 * creates one by numeric id and copies values across with the transformer. It then saves the
 * record, may fire a persist event, and flushes. delete first runs reflective cascades over the AO
 * interface's annotated methods, then removes the record and fires a delete event. The persistence
 * index supplies both the event listener bean and the per-type persistence beans that cascades use
 * to delete children.
 */
package com.alnono.roadmap.common.data.activeobjects;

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
import com.alnono.roadmap.common.extensions.events.ItemEventListenerExtension;

import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.TreeMap;

import net.java.ao.OneToMany;
import net.java.ao.OneToOne;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveObjectsUtilitiesImpl implements ActiveObjectsUtilities {

  private static final Logger LOGGER = LoggerFactory.getLogger(ActiveObjectsUtilitiesImpl.class);

  private final ActiveObjectsAccessor accessor;
  private final PersistenceIndex persistenceIndex;

  public ActiveObjectsUtilitiesImpl(ActiveObjectsAccessor accessor, PersistenceIndex persistenceIndex) {
    this.accessor = accessor;
    this.persistenceIndex = persistenceIndex;
  }

  /**
   * The listener bean is looked up from the context on every call rather than cached in a field.
   */
  private ItemEventListenerExtension getItemEventListenerExtension() {
    return persistenceIndex.getBeanFromContext(ItemEventListenerExtension.class);
  }

  @Override
  public final <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType persist(
      Class<EntityType> entityClazz, Class<AOEntityType> aoClazz, EntityType entity, AOTransformer transformer, boolean silent)
      throws PersistenceException {

    // With no entity, a fresh empty record is returned directly, skipping the save, event and
    // flush below.
    if (entity == null) {
      return (EntityType) accessor.create(aoClazz);
    } else {
      AOEntityType aoEntity = null;
      // An entity that already is the AO record is used as is, so the transformer is skipped.
      if (aoClazz.isInstance(entity)) {
        aoEntity = (AOEntityType) entity;
      } else {
        // The string id must parse as an int, or a PersistenceException is thrown. If no record
        // has that id, one is created with it, e.g. id "42" not found leads to create(aoClazz,
        // 42).
        if (entity.getId() != null) {
          aoEntity = accessor.get(aoClazz, convertIdentifier(entity.getId()));
          if (aoEntity == null) {
            aoEntity = accessor.create(aoClazz, convertIdentifier(entity.getId()));
          }
        } else {
          aoEntity = accessor.create(aoClazz);
        }

        // Any transformer failure, checked or not, is wrapped so callers only see
        // PersistenceException.
        try {
          transformer.copyValues(entity, aoEntity);
        } catch (Exception ex) {
          throw new PersistenceException("Transformer failed.", ex);
        }
      }

      aoEntity.save();

      // A silent persist suppresses only the event; the flush below still runs.
      if (!silent) {
        getItemEventListenerExtension().onAfterItemPersist(entityClazz, aoEntity);
      }

      accessor.flush();
      return (EntityType) aoEntity;
    }
  }

  @Override
  public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType create(Class<AOEntityType> clazz) {
    return (EntityType) accessor.create(clazz);
  }

  @Override
  public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType get(Class<AOEntityType> clazz, String id)
      throws PersistenceException {
    return get(clazz, convertIdentifier(id));
  }

  @Override
  public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType get(Class<AOEntityType> clazz, int id)
      throws PersistenceException {
    // Flushing first makes pending changes visible to the read.
    accessor.flush();
    return (EntityType) accessor.get(clazz, id);
  }

  @Override
  public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> boolean delete(
      Class<EntityType> entityClazz, final Class<AOEntityType> clazz, String id)
      throws PersistenceException {
    AOEntityType entity = accessor.get(clazz, convertIdentifier(id));
    // Cascades run before the parent is deleted, so its related records are handled while it still
    // exists.
    cascadeDeleteOneToManyRelations(entityClazz, clazz, entity);
    boolean retVal = accessor.delete(clazz, entity);
    // The delete event fires whatever the accessor's delete returned.
    getItemEventListenerExtension().onAfterItemDeleted(entityClazz, entity);
    return retVal;
  }

  @Override
  public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> List<EntityType> find(Class<AOEntityType> clazz)
      throws PersistenceException {
    // Unlike get, this lookup does not flush first; each record is only cast to the entity type.
    AOEntityType[] list = accessor.find(clazz);
    List<EntityType> retVal = Lists.newArrayList();
    for (AOEntityType item : list) {
      retVal.add((EntityType) item);
    }
    return retVal;
  }

  @Override
  public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> List<EntityType> find(Class<AOEntityType> clazz,
      String whereClause,
      Object... parameters) throws PersistenceException {
    // The where clause and parameters are passed to the accessor unchanged.
    AOEntityType[] list = accessor.find(clazz, whereClause, parameters);
    List<EntityType> retVal = Lists.newArrayList();
    for (AOEntityType item : list) {
      retVal.add((EntityType) item);
    }
    return retVal;
  }

  /**
   * Identifiers must be decimal ints, e.g. "17" gives 17, while "abc" or null is rethrown as a
   * PersistenceException naming the value.
   */
  private final static int convertIdentifier(String identifier) throws PersistenceException {
    try {
      return Integer.parseInt(identifier);
    } catch (NumberFormatException ex) {
      throw new PersistenceException(String.format("Identifier '%s' is not a valid ActiveObject identifier.", identifier), ex);
    }
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> void cascadeDeleteOneToManyRelations(
      Class<EntityType> entityType, Class<AOEntityType> clazz, AOEntityType entity)
      throws PersistenceException {
    // Every public method marked CustomCascade is invoked with no arguments and its result
    // ignored, before any Cascade handling; nothing is invoked when the entity is null.
    for (Method method : clazz.getMethods()) {
      CustomCascade cascade = method.getAnnotation(CustomCascade.class);
      try {
        if ((cascade != null) && (entity != null)) {
          method.invoke(entity);
        }
      } catch (Exception ex) {
        throw new PersistenceException("Failed to custom cascade.", ex);
      }
    }

    // - list methods to cascade and sort them according to their importance
    TreeMap<Integer, List<Method>> methodsToCascade = Maps.newTreeMap();
    // Methods are grouped by importance in a TreeMap, so keys are visited in ascending order, e.g.
    // importance 1 cascades before 5. Methods sharing an importance keep the order getMethods
    // returned.
    for (Method method : clazz.getMethods()) {
      // - entity might be null in case of a
      // not-yet-persisted entity
      if ((method != null) && (entity != null)) {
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

    // -- do the cascade
    for (Integer importance : methodsToCascade.keySet()) {
      for (Method method : methodsToCascade.get(importance)) {
        OneToMany oneToManyAnnotation = method.getAnnotation(OneToMany.class);
        OneToOne oneToOneAnnotation = method.getAnnotation(OneToOne.class);
        try {
          // - entity might be null in case of a not-yet-persisted entity
          if ((method != null) && (entity != null)) {
            Cascade cascade = method.getAnnotation(Cascade.class);
            if (cascade != null) {
              if (oneToManyAnnotation != null) {
                // A OneToMany getter returns an array, and its component type names the child
                // interface, e.g. Task[] gives Task.
                AOIdentifiable[] children = (AOIdentifiable[]) method.invoke(entity);
                Class childEntityType = method.getReturnType().getComponentType();
                for (AOIdentifiable identifiable : children) {
                  switch (cascade.mode()) {
                    case DELETE:
                      // -- delete via the first persistence bean handling the child type
                      for (IEntityPersistence persistence : persistenceIndex.getPersistenceBeans()) {
                        if (persistence.getDbInterfaceClass() == childEntityType) {
                          // If no persistence bean matches the child interface, that child is left
                          // in place.
                          persistence.delete(String.valueOf(identifiable.getIntegerId()), true);
                          break;
                        }
                      }
                      break;
                    // NULLIFY looks up the named reverse setter on the child taking the parent
                    // interface type, passes null to detach the child, then saves it.
                    case NULLIFY:
                      String reverseSetter = cascade.reverseSetter();
                      childEntityType.getMethod(reverseSetter, clazz).invoke(identifiable, clazz.cast(null));
                      identifiable.save();
                      break;
                  }
                }

              } else if (oneToOneAnnotation != null) {
                // A OneToOne getter returns the single related record or null, and null means
                // nothing to cascade.
                AOIdentifiable relation = (AOIdentifiable) method.invoke(entity);
                Class childEntityType = method.getReturnType();
                if (relation != null) {
                  switch (cascade.mode()) {
                    case DELETE:
                      // This recursive delete runs the related record's own cascades and fires a
                      // delete event under the parent's entity class.
                      delete(entityType, childEntityType, relation.getId());
                      break;
                    case NULLIFY:
                      String reverseSetter = cascade.reverseSetter();
                      childEntityType.getMethod(reverseSetter, clazz).invoke(relation, clazz.cast(null));
                      relation.save();
                      break;
                  }
                }
              }
            }
          }
        } catch (Exception ex) {
          // Any reflection or persistence failure is wrapped with the method being cascaded, which
          // stops the remaining cascades.
          throw new PersistenceException("Failed to cascade delete relation '" + method + "'", ex);
        }
      }
    }

  }

  @Override
  public ActiveObjectsAccessor getAccessor() {
    return this.accessor;
  }

  @Override
  public void resetDatabase() throws Exception {
    long start = System.currentTimeMillis();
    // The reset SQL receives this utility, and the elapsed time in milliseconds is logged.
    DBResetSQL sql = new DBResetSQL(this);
    sql.reset();
    LOGGER.info("Database reset (" + (System.currentTimeMillis() - start) + "ms).");
  }

  @Override
  public Connection getOrCreateConnection() throws SQLException {
    // The connection comes from the entity manager's provider behind the accessor.
    return getAccessor().getEntityManager().getProvider().getConnection();
  }
}
