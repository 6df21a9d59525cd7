/*
 * Exposes stream-to-team join rows through the generic entity persistence, for reading and
 * plan-wide selection. The entity type and the stored type are the same class, and transform
 * always throws, so any base path that copies a domain object onto a row fails here.
 * selectAllForPlan keeps only rows whose stream belongs to the given plan.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.ntom;

import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IStreamToTeamPersistence;

import java.sql.SQLException;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AOStreamToTeamPersistence extends AOEntityPersistence<AOStreamToTeam, AOStreamToTeam> implements
      IStreamToTeamPersistence
{

 
   @Autowired
   public AOStreamToTeamPersistence(ActiveObjectsUtilities aoPersistenceUtils)
   {
      super(aoPersistenceUtils, AOStreamToTeam.class, AOStreamToTeam.class);
   }
   
   @Override
   public Class<? extends IEntityPersistence> getPersistenceType()
   {
      return AOStreamToTeamPersistence.class;
   }

   @Override
   protected void transform(AOStreamToTeam source, AOStreamToTeam target) throws Exception
   {
      // Rows are never built through the transform path; every call ends in this RuntimeException.
      throw new RuntimeException("Not available on this persistence.");
   }

   @Override
   public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException
   {
      // Left join from each row to its stream. The WHERE on h1.aoplan drops rows whose stream is
      // missing or belongs to another plan. The optional order is by row id.
      generator.withTable(AOStreamToTeam.class, "t") //
            .withTable(AOStream.class, "h1") //
            .select() //
            .raw("t.*") //
            .from("t") //
            .leftJoin() //
            .table("h1") //
            .on() //
            .col("t", "aoStream").eq().colId("h1") //
            .where() //
            .col("h1", "aoplan").eq()
            .numeric(planId);
      if (inOrder)
      {
         generator.orderBy().colId("t");
      }
   }

}
