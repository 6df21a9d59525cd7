/*
 * Implements IActiveObjectsAccessor by delegating to an injected ActiveObjects instance, labelled
 * with a type string. Lookups, creation, queries and flushing pass straight through; delete
 * tolerates null, and transactions carry the callable's exception out of the callback to rethrow
 * it. resetDatabase walks every entity persistence in the Context and deletes each listed item.
 * The EntityManager is obtained once from an AODoorStop row and cached in a static field shared by
 * all instances.
 */
package com.alnono.roadmap.common.data.persistence.ao.common;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.Logging;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.doorstop.AODoorStop;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.concurrent.Callable;

import net.java.ao.DBParam;
import net.java.ao.EntityManager;

import org.slf4j.Logger;

public class ActiveObjectsAccessor implements IActiveObjectsAccessor {

   /**
    * Static, so the first instance to resolve it fixes the manager for every accessor, whatever
    * ActiveObjects each holds.
    */
   private static EntityManager ENTITY_MANAGER;
   private final Logger LOGGER;

   private final ActiveObjects ao;
   private final String type;

   public ActiveObjectsAccessor(ActiveObjects ao, String type) {
      this.ao = ao;
      this.type = type;
      // Built last, after ao and type are assigned, since the logger is derived from this
      // accessor.
      this.LOGGER = Logging.getPersistenceSpecificLogger(ActiveObjectsAccessor.class, this);
   }

   @Override
   public String getType() {
      return type;
   }

   @Override
   public <AOEntityType extends AOIdentifiable> AOEntityType get(Class<AOEntityType> aoClazz, int identifier) {
      return ao.get(aoClazz, identifier);
   }

   @Override
   public <AOEntityType extends AOIdentifiable> AOEntityType create(Class<AOEntityType> aoClazz) {
      return ao.create(aoClazz, new DBParam[0]);
   }

   @Override
   public <AOEntityType extends AOIdentifiable> AOEntityType create(Class<AOEntityType> aoClazz, int identifier) {
      // The requested id goes in as the ID_OTHER column value.
      return ao.create(aoClazz, new DBParam[] { new DBParam("ID_OTHER", identifier) });
   }

   @Override
   public <AOEntityType extends AOIdentifiable> AOEntityType[] find(Class<AOEntityType> aoClazz) {
      try {
         return ao.find(aoClazz);
      } catch (RuntimeException ex) {
         // Writes the failing class name to standard output, then rethrows the same exception.
         System.out.println("AO-ACCESSOR-ON-FIND-EXCEPTION for class " + aoClazz.getName());
         throw ex;
      }
   }

   @Override
   public <AOEntityType extends AOIdentifiable> AOEntityType[] find(Class<AOEntityType> aoClazz, String whereClause, Object... parameters) {
      return ao.find(aoClazz, whereClause, parameters);
   }

   @Override
   public <AOEntityType extends AOIdentifiable> boolean delete(Class<AOEntityType> aoClazz, AOEntityType entity) {
      // A null entity does nothing and reports false; otherwise true is returned.
      if (entity != null) {
         ao.delete(entity);
         return true;
      }
      return false;
   }

   @Override
   public <T> T executeInTransaction(final Callable<T> callable) throws Exception {
      Object retVal = ao.executeInTransaction(new TransactionCallback<Object>() {
         @Override
         public Object doInTransaction() {
            // Checked and runtime exceptions from the callable become the callback's return value,
            // since doInTransaction cannot throw checked ones; they are rethrown below once the
            // transaction call returns.
            try {
               return callable.call();
            } catch (Exception ex) {
               return ex;
            }
         }
      });
      // An Exception returned this way is rethrown; any other value is cast unchecked to T.
      if (retVal instanceof Exception) {
         throw (Exception) retVal;
      }
      return (T) retVal;
   }

   @Override
   public void flush() {
      ao.flushAll();
   }
   
   @Override
   public void resetDatabase() throws PersistenceException{
         // Each listed item must implement IIdentifiable; deletes pass false as the second
         // argument, and the first failure aborts the reset, leaving later persistences untouched.
         for(IEntityPersistence p : Context.getPersistenceLayer().getAllEntityPersistences()){
            for(Object mustBeIdentifiable : p.list()){
               p.delete(((IIdentifiable) mustBeIdentifiable).getId(),false);
            }
         }
         LOGGER.info("Database reset.");
   }

   @Override
   public EntityManager getEntityManager() {
      // the entity manager is taken from a stored AODoorStop entity
      try {
         // Resolved only on the first successful call; later calls return the cached manager.
         if (ENTITY_MANAGER == null) {
            
            LOGGER.info("No entity manager available, getting AODoorStop");
            
            // The entity manager is taken from the first existing AODoorStop row.
            AODoorStop[] doorStops = (AODoorStop[]) ao.find(AODoorStop.class);
            AODoorStop doorStop = doorStops.length > 0 ? doorStops[0] : null;
            LOGGER.info("Got AODoorStop: "+doorStop);
            
            // With no AODoorStop rows yet, one is created and saved just to obtain a manager.
            if (doorStop == null) {
               LOGGER.info("DoorStop was null, creating");
               doorStop = ao.create(AODoorStop.class, new DBParam[0]);
               doorStop.save();
               LOGGER.info("Created door stop: Entity manager is : "+doorStop.getEntityManager());
            } 
            ENTITY_MANAGER = doorStop.getEntityManager();
            
            
         }
         return ENTITY_MANAGER;
      } catch (Exception ex) {
         // Any failure, including from find or create, is logged and rethrown unchecked, leaving
         // the cache null so the next call tries again.
         LOGGER.error("Entity Manager not accessible via AODoorStop.", ex);
         throw new RuntimeException("Entity Manager not accessible via AODoorStop.", ex);
      }
   }

   

   

}
