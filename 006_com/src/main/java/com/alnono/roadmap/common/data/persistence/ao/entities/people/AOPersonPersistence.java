/*
 * Persists the people of a plan and adds user-management data to them on the way out. The base
 * class handles storage and calls transform to copy a person onto its row, resolving the plan
 * through the plan persistence. get, persist and list pass each result through enrich, which asks
 * the user management extension about the external id and sets the external flag. Plan-wide
 * listings go through PersonSQL, which is built with the same extension. selectAllForPlan fills a
 * generic query generator, ordered by team and resource sort orders.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.usermanagement.UserManagementExtension;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.PersonSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AOPersonPersistence extends AOEntityPersistence<IPerson, AOPerson> implements PortfolioPersonPersistence
{

   private final EntityInfoSQL entityInfoSQL;

   private final PersonSQL personSQL;

   /**
    * Used in transform to turn the source's plan id into the stored plan entity.
    */
   private final PortfolioPlanPersistence planPersistence;

   /**
    * Queried by enrich for each person that has an external id; the same instance is also handed
    * to PersonSQL.
    */
   private final UserManagementExtension userManagementExtension;

   @Autowired
   public AOPersonPersistence(ActiveObjectsUtilities aoPersistenceUtils, PortfolioPlanPersistence planPersistence,
         UserManagementExtension userManagementExtension)
   {
      super(aoPersistenceUtils, IPerson.class, AOPerson.class);
      this.entityInfoSQL = new EntityInfoSQL(aoPersistenceUtils);
      this.personSQL = new PersonSQL(aoPersistenceUtils, userManagementExtension);
      this.planPersistence = planPersistence;
      this.userManagementExtension = userManagementExtension;
   }

   @Override
   public Class<? extends IEntityPersistence> getPersistenceType()
   {
      return PortfolioPersonPersistence.class;
   }

   @Override
   protected void transform(IPerson source, AOPerson target) throws Exception
   {
      TransformerUtils.transformDescribable(source, target);
      // An absent optional external id is stored as null. A source without a plan leaves the
      // target's plan untouched rather than clearing it.
      target.setExternalId(source.getExternalId().isPresent() ? source.getExternalId().get() : null);
      if (source.getPlan() != null)
      {
         target.setPlan(planPersistence.get(source.getPlan().getId()));
      }
   }

   @Override
   public EntityInfo getEntityInfo(String id) throws SQLException
   {
      return entityInfoSQL.getEntityInfo(id, AOPerson.class);
   }

   /**
    * If the user management claims the external id and that user exists, the person is filled in
    * and marked external, otherwise it is marked not external. If it does not claim the id, or
    * with no external id, the flag is left unchanged.
    */
   private void enrich(IPerson person)
   {
      if (person != null)
      {
         if (person.getExternalId().isPresent())
         {
            if (userManagementExtension.isUserManagementFor(person.getExternalId().get()))
            {
               if (userManagementExtension.exists(person.getExternalId().get()))
               {
                  userManagementExtension.enrich(person);
                  person.setExternal(true);
               }
               else
               {
                  person.setExternal(false);
               }
            }
         }
      }
   }

   @Override
   public IPerson get(String id) throws PersistenceException
   {
      // If the base class returns null, enrich skips it and null is returned as is.
      IPerson result = super.get(id);
      enrich(result);
      return result;
   }

   @Override
   public IPerson persist(IPerson entity) throws PersistenceException
   {
      // The single-argument form always passes increment as true.
      return persist(entity, true);
   }

   @Override
   public IPerson persist(IPerson entity, boolean increment) throws PersistenceException
   {
      // A person with an external id is marked external before saving; enrich afterwards may
      // reset it.
      if (entity.getExternalId().isPresent())
      {
         entity.setExternal(true);
      }
      // Example: a person whose external id is claimed by the user management but no longer exists
      // is saved with the flag true. enrich then sets the returned object to false. No second save
      // follows, so only the returned object sees that change.
      IPerson persisted = super.persist(entity, increment);
      enrich(persisted);
      return persisted;
   }

   @Override
   public List<IPerson> list() throws PersistenceException
   {
      List<IPerson> result = super.list();
      // Each listed person is enriched in place. Persons without an external id trigger no user
      // management calls.
      for (IPerson person : result)
      {
         enrich(person);
      }
      return result;
   }

   @Override
   public List<IPerson> listAllPersonsForPlan(String planId, boolean includeExternalIdentifiers) throws SQLException
   {
      // Map values are copied into a new list, so the order follows the map's iteration order.
      // These persons do not pass through enrich in this method.
      Map<String, IPerson> personMap = personSQL.getPersons(planId, includeExternalIdentifiers);
      return Lists.newArrayList(personMap.values());
   }

   @Override
   public List<IPerson> listAllPersonsWithoutAbilities(String planId, boolean includeExternalIdentifiers)
         throws SQLException
   {
      return personSQL.getAllPersonsWithoutAbilities(planId, includeExternalIdentifiers);
   }

   @Override
   public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException
   {
      // Tables t and s are registered only for the ORDER BY subqueries. The main query reads the p
      // rows of the plan.
      generator.withTable(AOPerson.class, "p") //
            .withTable(AOTeam.class, "t") //
            .withTable(AOResource.class, "s") //
            .select() //
            .raw("*") //
            .from("p") //
            .where() //
            .col("p", "aoplan").eq()
            .numeric(planId);
      if (inOrder)
      {
         // Sorts first by the lowest sortOrder among the teams the person has resources in, then
         // by the lowest sortOrder among the person's own resources. Example: resources in teams
         // with sortOrder 3 and 1 give a first key of 1. A person with no resources gets NULL for
         // both keys, and those rows sort wherever the database places NULL.
         generator.orderBy() //
               .raw("(").select().raw("MIN(").col("t", "sortOrder").raw(")") //
               .from("s", "t") //
               .where() //
               .colId("t").eq().col("s", "aoTeam") //
               .and() //
               .colId("p").eq().col("s", "aoPerson").raw("),(") //
               .select().raw("MIN(").col("s", "sortOrder").raw(")") //
               .from("s") //
               .where() //
               .colId("p").eq().col("s", "aoPerson").raw(")");
      }
   }

}
