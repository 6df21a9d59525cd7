/*
 * Persists planning teams with their velocity settings and deletes them together with dependent
 * rows. The base sortable persistence stores rows and calls transform, which copies only non-null
 * settings, so a partial team object keeps the stored values. Custom listings and velocity updates
 * go through static TeamSQL and PersonSQL calls. delete removes the team's replanning relations
 * and stream assignments before the team itself. selectAllForPlan selects a plan's teams ordered
 * by sortOrder.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.EntityInfoSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql.StreamToTeamSql;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.PersonSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.TeamSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemRelationSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.EntityInfo;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.ITeamPersistence;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class AOTeamPersistence extends AOSortableEntityPersistence<ITeam, AOTeam> implements ITeamPersistence
{

   public AOTeamPersistence(AOPersistenceUtils aoPersistenceUtils)
   {
      super(aoPersistenceUtils, ITeam.class, AOTeam.class);
   }

   @Override
   public Class<? extends IEntityPersistence> getPersistenceType()
   {
      return ITeamPersistence.class;
   }

   @Override
   protected void transform(ITeam source, AOTeam target) throws Exception
   {
      TransformerUtils.transformDescribable(source, target);
      TransformerUtils.transformSortable(source, target);
      if (source.getPlan() != null)
      {
         // The plan is looked up by id through data().plans(). A source without a plan leaves the
         // stored plan as it is.
         target.setPlan(data().plans().get(source.getPlan().getId()));
      }
      // Each setting below is copied only when set, so a null in the source keeps the stored
      // value. A setting cannot be cleared to null through transform.
      if (source.getPlanningMode() != null)
      {
         target.setPlanningMode(source.getPlanningMode());
      }
      if (source.getVelocity() != null)
      {
         target.setVelocity(source.getVelocity());
      }
      if (source.getIncrementalAdjustment() != null)
      {
         target.setIncrementalAdjustment(source.getIncrementalAdjustment());
      }
      if (source.getAutoAdjustToAbsences() != null)
      {
         target.setAutoAdjustToAbsences(source.getAutoAdjustToAbsences());
      }
   }

   @Override
   public EntityInfo getEntityInfo(String teamId) throws SQLException
   {
      return EntityInfoSQL.getEntityInfo(teamId, AOTeam.class);
   }

   @Override
   public List<ITeam> listCustom(String planId) throws SQLException
   {
      return TeamSQL.getTeams(planId);
   }

   @Override
   public List<ITeam> listCustomWithPersons(String planId, boolean includeExternalIdentifiers) throws SQLException
   {
      // Persons of the plan are loaded once into a map and handed to TeamSQL together with the
      // plan id.
      Map<String, IPerson> persons = PersonSQL.getPersons(planId, includeExternalIdentifiers);
      return TeamSQL.getTeams(planId, persons);
   }

   @Override
   public void updateVelocitySettings(String teamId, Double velocity, Double incrementalAdjustment,
         Boolean autoAdjustToAbsences) throws SQLException
   {
      // Writes the settings directly through TeamSQL without going through transform. Whether a
      // null argument overwrites a stored value is therefore decided by TeamSQL.
      TeamSQL.updateVelocitySettings(teamId, velocity, incrementalAdjustment, autoAdjustToAbsences);
   }

   @Override
   public boolean delete(String id, boolean cascade) throws PersistenceException
   {
      // delete any existing work item replanning relations on this team
      try
      {
         // Relations are removed with target kind "team" before the team row is deleted. Each step
         // wraps its SQLException with the team id, and a failure in either step stops the method
         // before super.delete runs.
         WorkItemRelationSQL.deleteReplanningRelationsForTarget(id, "team");
      }
      catch (SQLException ex)
      {
         throw new PersistenceException("Failed to cascade delete replannings for team '" + id + "'", ex);
      }

      // delete any existing stream assignments for this team
      try
      {
         StreamToTeamSql.clearStreamAssignmentsForTeam(id);
      }
      catch (SQLException ex)
      {
         throw new PersistenceException("Failed to delete stream assignments for team '" + id + "'", ex);
      }

      return super.delete(id, cascade);
   }

   @Override
   public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException
   {
      generator.withTable(AOTeam.class, "t").select().raw("*").from("t").where().col("t", "aoplan").eq().numeric(planId);
      if (inOrder)
      {
         // Teams of the plan are ordered by their own sortOrder. Without inOrder, row order is
         // left to the database.
         generator.orderBy().col("t", "sortOrder");
      }
   }

}
