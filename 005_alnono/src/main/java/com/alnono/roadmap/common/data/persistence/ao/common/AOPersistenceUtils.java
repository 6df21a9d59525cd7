/*
 * Bridges domain entities to Active Objects rows through an IActiveObjectsAccessor. persist copies
 * a plain entity into a found or newly created AO row via an AOTransformer, saves it, notifies the
 * extensions from Context and flushes. Reads and deletes take string identifiers that must parse
 * as ints. Delete first cascades along annotated getters of the AO class: CustomCascade methods
 * run first, then Cascade methods in ascending importance, which either delete children through
 * the matching entity persistence or null their back reference. Results are the AO rows
 * themselves, cast unchecked to the entity type.
 */
package com.alnono.roadmap.common.data.persistence.ao.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.Logging;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;

import java.lang.reflect.Method;
import java.util.List;
import java.util.TreeMap;

import net.java.ao.OneToMany;
import net.java.ao.OneToOne;

import org.slf4j.Logger;

public final class AOPersistenceUtils {

   private final IActiveObjectsAccessor accessor;
   private final Logger LOGGER;

   public AOPersistenceUtils(IActiveObjectsAccessor accessor) {
      this.accessor = accessor;
      this.LOGGER = Logging.getPersistenceSpecificLogger(AOPersistenceUtils.class, this.accessor);
   }

   public final <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType persist(Class<EntityType> entityClazz, Class<AOEntityType> aoClazz, EntityType entity,
         AOTransformer transformer, boolean silent) throws PersistenceException {
      // A null entity yields a fresh AO row that is returned without save, extension callbacks or
      // flush.
      if (entity == null) {
         return (EntityType) accessor.create(aoClazz);
      }

      AOEntityType aoEntity = null;
      // An argument that already is an AO row is saved as it is, and the transformer is skipped.
      if (aoClazz.isInstance(entity)) {
         aoEntity = (AOEntityType) entity;
      } else {
         // The row keeps the entity's id. For example, id "17" reuses row 17 if the accessor finds
         // it, else creates one passing 17. A non-numeric id raises PersistenceException before
         // any row is touched.
         if (entity.getId() != null) {
            aoEntity = accessor.get(aoClazz, convertIdentifier(entity.getId()));
            if (aoEntity == null) {
               aoEntity = accessor.create(aoClazz, convertIdentifier(entity.getId()));
            }
         } else {
            aoEntity = accessor.create(aoClazz);
         }

         // Any transformer exception is wrapped, so callers only ever see PersistenceException
         // from this step.
         try {
            transformer.copyValues(entity, aoEntity);
         } catch (Exception ex) {
            throw new PersistenceException("Transformer failed.", ex);
         }
      }

      aoEntity.save();

      // silent suppresses only the extension callbacks; save and flush still happen, and the
      // callbacks receive the saved row.
      if (!silent) {
         for (IRoadmapExtension extension : Context.getExtensions()) {
            extension.onAfterItemPersist(entityClazz, (EntityType) aoEntity);
         }
      }

      accessor.flush();

      return (EntityType) aoEntity;
   }

   public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType create(Class<AOEntityType> clazz) {
      return (EntityType) accessor.create(clazz);
   }

   /**
    * The string id is parsed as an int, so "abc" or null ends in PersistenceException.
    */
   public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType get(Class<AOEntityType> clazz, String id) throws PersistenceException {
      return get(clazz, convertIdentifier(id));
   }

   public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> EntityType get(Class<AOEntityType> clazz, int id) throws PersistenceException {
      // Flushing first writes pending changes before the lookup reads the row.
      accessor.flush();
      return (EntityType) accessor.get(clazz, id);
   }

   /**
    * Cascades run before the row itself is deleted, so children are handled while the parent still
    * exists. With ActiveObjectsAccessor the result is false when no row had that id.
    */
   public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> boolean delete(Class<EntityType> entityClazz, Class<AOEntityType> clazz, String id)
         throws PersistenceException {
      AOEntityType entity = accessor.get(clazz, convertIdentifier(id));
      cascadeDeleteOneToManyRelations(entityClazz, clazz, entity);

      boolean retVal = accessor.delete(clazz, entity);

      // Extensions are told after the delete, whatever retVal is.
      for (IRoadmapExtension extension : Context.getExtensions()) {
         extension.onAfterItemDeleted(entityClazz, (EntityType) entity);
      }
      return retVal;
   }

   public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> List<EntityType> find(Class<AOEntityType> clazz) throws PersistenceException {
      // The accessor's array is copied into a new mutable list in the same order.
      AOEntityType[] list = accessor.find(clazz);
      List<EntityType> retVal = Lists.newArrayList();
      for (AOEntityType item : list) {
         retVal.add((EntityType) item);
      }
      return retVal;
   }
   
   /**
    * whereClause and parameters are handed unchanged to the accessor.
    */
   public <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> List<EntityType> find(Class<AOEntityType> clazz, String whereClause, Object... parameters)
         throws PersistenceException {
      AOEntityType[] list = accessor.find(clazz, whereClause, parameters);
      List<EntityType> retVal = Lists.newArrayList();
      for (AOEntityType item : list) {
         retVal.add((EntityType) item);
      }
      return retVal;
   }

   /**
    * Example: "42" gives 42; "4x" or null make Integer.parseInt throw NumberFormatException,
    * rethrown as PersistenceException carrying the text.
    */
   private static final int convertIdentifier(String identifier) throws PersistenceException {
      try {
         return Integer.parseInt(identifier);
      } catch (NumberFormatException ex) {
         throw new PersistenceException(String.format("Identifier '%s' is not a valid ActiveObject identifier.", identifier), ex);
      }
   }

   private <EntityType extends IIdentifiable, AOEntityType extends AOIdentifiable> void cascadeDeleteOneToManyRelations(Class<EntityType> entityType, Class<AOEntityType> clazz, AOEntityType entity)
         throws PersistenceException {
      // first perform all custom cascades
      for (Method method : clazz.getMethods()) {
         // Every public method, inherited ones included, that carries CustomCascade is invoked
         // with no arguments before any Cascade handling; its result is ignored, and a null entity
         // skips them all.
         CustomCascade cascade = method.getAnnotation(CustomCascade.class);
         try {
            if (cascade != null && entity != null) {
               method.invoke(entity);
            }
         } catch (Exception ex) {
            throw new PersistenceException("Failed to custom cascade.", ex);
         }
      }

      // sort by importance
      TreeMap<Integer, List<Method>> methodsToCascade = Maps.newTreeMap();
      // Cascade methods are bucketed by importance in a TreeMap, so the loop below runs ascending:
      // importance 1 before 5, and methods sharing an importance in the order getMethods returned
      // them.
      for (Method method : clazz.getMethods()) {
         if (method == null || entity == null) {
            continue;
         }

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

      for (Integer importance : methodsToCascade.keySet()) {
         for (Method method : methodsToCascade.get(importance)) {
            OneToMany oneToManyAnnotation = method.getAnnotation(OneToMany.class);
            OneToOne oneToOneAnnotation = method.getAnnotation(OneToOne.class);
            try {
               if (method == null || entity == null) {
                  continue;
               }

               Cascade cascade = method.getAnnotation(Cascade.class);
               if (cascade != null) {

                  // cascade a one to many relation to all its items.
                  if (oneToManyAnnotation != null) {
                     // A OneToMany getter returns an array; its component type identifies the
                     // child AO interface.
                     AOIdentifiable[] children = (AOIdentifiable[]) method.invoke(entity);
                     Class childEntityType = method.getReturnType().getComponentType();
                     for (AOIdentifiable identifiable : children) {
                        switch (cascade.mode()) {
                           // DELETE goes through the first entity persistence whose DB interface
                           // class is exactly the child type, passing true as the second argument;
                           // if none matches, the child is left alone.
                           case DELETE:
                              for (IEntityPersistence persistence : Context.getPersistenceLayer().getAllEntityPersistences()) {
                                 if (persistence.getDbInterfaceClass() == childEntityType) {
                                    persistence.delete(String.valueOf(identifiable.getIntegerId()), true);
                                    break;
                                 }
                              }
                              break;
                           // NULLIFY looks up the child's reverseSetter taking the parent AO
                           // class, calls it with null and saves the child; a missing setter
                           // raises NoSuchMethodException, wrapped below.
                           case NULLIFY:
                              String reverseSetter = cascade.reverseSetter();
                              childEntityType.getMethod(reverseSetter, clazz).invoke(identifiable, clazz.cast(null));
                              identifiable.save();
                              break;
                        }
                     }
                  }
                  else if (oneToOneAnnotation != null) {
                     AOIdentifiable relation = (AOIdentifiable) method.invoke(entity);
                     Class childEntityType = method.getReturnType();

                     if (relation != null) {
                        switch (cascade.mode()) {
                           case DELETE:
                              // A one-to-one DELETE recurses into this class's delete, so the
                              // related row's own cascades run too; it passes the parent's entity
                              // class, which is what the extensions receive.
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
            } catch (Exception ex) {
               // Any reflection or persistence failure stops the cascade and names the method;
               // cascades already done are not undone here.
               throw new PersistenceException("Failed to cascade delete relation '" + method + "'", ex);
            }
         }
      }
   }
   
   public  IActiveObjectsAccessor getAccessor() {
      return accessor;
   }
}
