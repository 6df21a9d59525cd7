/*
 * Persists resources, the sortable rows that tie a person to a team with an availability. The base
 * sortable persistence stores rows and calls transform, which resolves person and team through
 * their own persistences. delete runs in three steps: it clears work item assignments, deletes the
 * resource, then removes the person once no resource refers to it. Lookups by team and by person
 * ids go through ResourceSQL. selectAllForPlan picks resources whose person belongs to the plan,
 * ordered by team sort order and then by resource sort order.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.extensions.usermanagement.UserManagementExtension;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql.WorkItemToResourceSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.PersonSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.ResourceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AOResourcePersistence extends AOSortableEntityPersistence<IResource, AOResource> implements
      PortfolioResourcePersistence
{

   private final EntityInfoSQL entityInfoSQL;

   private final PersonSQL personSQL;

   private final ResourceSQL resourceSQL;

   private final WorkItemToResourceSQL workItemToResourceSQL;

   private final PortfolioPersonPersistence personPersistence;

   private final PortfolioTeamPersistence teamPersistence;

   @Autowired
   public AOResourcePersistence(ActiveObjectsUtilities aoPersistenceUtils, PortfolioPersonPersistence personPersistence,
         PortfolioTeamPersistence teamPersistence, UserManagementExtension userManagementExtension)
   {
      super(aoPersistenceUtils, IResource.class, AOResource.class);
      this.entityInfoSQL = new EntityInfoSQL(aoPersistenceUtils);
      this.personSQL = new PersonSQL(aoPersistenceUtils, userManagementExtension);
      this.resourceSQL = new ResourceSQL(aoPersistenceUtils);
      this.workItemToResourceSQL = new WorkItemToResourceSQL(aoPersistenceUtils, this);
      this.personPersistence = personPersistence;
      this.teamPersistence = teamPersistence;
   }

   @Override
   public Class<? extends IEntityPersistence> getPersistenceType()
   {
      return PortfolioResourcePersistence.class;
   }

   @Override
   protected void transform(IResource source, AOResource target) throws Exception
   {
      // Versionable and sortable fields are copied first. Person and team are then looked up by id
      // in their own persistences; a null person or team leaves the target's reference unchanged.
      TransformerUtils.transformVersionable(source, target);
      TransformerUtils.transformSortable(source, target);
      target.setAvailability(source.getAvailability());

      if (source.getPerson() != null)
      {
         target.setPerson(personPersistence.get(source.getPerson().getId()));
      }

      if (source.getTeam() != null)
      {
         target.setTeam(teamPersistence.get(source.getTeam().getId()));
      }
   }

   @Override
   public boolean delete(String id, boolean cascade) throws PersistenceException
   {
      // before deep delete, deassign all workitems from the resource
      try
      {
         // Assignments are cleared before anything else. A failure here aborts the delete before
         // the resource is touched, with the SQLException wrapped together with the resource id.
         workItemToResourceSQL.clearResourceAssignmentsForResources(id);
      }
      catch (SQLException ex)
      {
         throw new PersistenceException("Failed to cascade delete resource assignments for resource '" + id + "'", ex);
      }

      // the resource's person, read while the resource row still stands
      IPerson person = get(id).getPerson();
      // cascade is passed straight through. The boolean returned here reaches the caller only if
      // the person cleanup below succeeds.
      boolean baseResult = super.delete(id, cascade);
      // if there is no resource for the person in this plan anymore ...
      try
      {
         // ... delete the resource's person if it has no resources anymore
         personSQL.deletePersonZombies(person != null ? person.getId() : null);
      }
      catch (SQLException ex)
      {
         // This exception is thrown after super.delete has already returned for the resource.
         throw new PersistenceException("Failed to cascade delete person for resource '" + id + "'", ex);
      }
      return baseResult;
   }

   @Override
   public EntityInfo getEntityInfo(String id) throws SQLException
   {
      // Entity info is read with AOTeam, through column aoteam, declared as the parent
      // relationship.
      return entityInfoSQL.getEntityInfo(id, AOResource.class, new EntityInfoSQL.ParentRelationship(AOTeam.class,
            "aoteam"));
   }

   @Override
   public List<IResource> listForTeam(String teamId) throws SQLException
   {
      return resourceSQL.listForTeam(teamId);
   }

   @Override
   public List<String> getResourceIdsForPersonIds(String planId, List<String> personIds) throws SQLException
   {
      // A null id list yields null, not an empty list, and no query runs. An empty list is still
      // passed on to ResourceSQL.
      if (personIds == null)
      {
         return null;
      }
      return resourceSQL.getResourceIdsForPersonIds(planId, personIds);
   }

   @Override
   public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException
   {
      // Resources are tied to the plan only through their person. The left join to h1 plus the
      // WHERE on h1.aoplan keeps only rows whose person is in the plan.
      generator.withTable(AOResource.class, "r") //
            .withTable(AOPerson.class, "h1") //
            .withTable(AOTeam.class, "t") //
            .select() //
            .raw("r.*") //
            .from("r") //
            .leftJoin() //
            .table("h1") //
            .on() //
            .col("r", "aoPerson").eq().colId("h1") //
            .where() //
            .col("h1", "aoplan").eq()
            .numeric(planId);
      if (inOrder)
      {
         // Sorts by the sortOrder of the resource's team, read through a correlated subquery, then
         // by the resource's own sortOrder. Example: r1 in a team with sortOrder 2 and r2 in a
         // team with sortOrder 1 puts r2 first, whatever their own sortOrder values are.
         generator.orderBy() //
               .raw("(").select().col("t", "sortOrder").from("t") //
               .where().colId("t").eq().col("r", "aoTeam").raw("),").col("r", "sortOrder");
      }
   }

}
