/*
 * Reads and writes a plan's team rows through AOQueryGenerator statements. Each statement sits in
 * an anonymous IQuery or IUpdate: its sql method builds the statement, and for queries
 * handleResult turns the ResultSet into the result. getTeams joins teams to their resources and
 * rebuilds RestTeam objects with RestResource children, calling the availabilityIntervalSQL helper
 * once per resource to attach its intervals. getPlanInfo maps a team to its plan id and plan
 * version. allTeamsInPlanUseScrum counts a plan's teams outside Scrum, and updateVelocitySettings
 * overwrites a team's three velocity columns in one UPDATE.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.entities.people.RestResource;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TeamSQL extends BaseAOPersistenceSQL {

    /**
     * Built from the same ActiveObjectsUtilities and used by getTeams to load each resource's
     * availability intervals.
     */
    private final AvailabilityIntervalSQL availabilityIntervalSQL;

    public TeamSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
        this.availabilityIntervalSQL = new AvailabilityIntervalSQL(activeObjectsUtilities);
    }


  /**
   * Selects the team's plan reference and that plan's version. The left join keeps the team row
   * when no plan matches, leaving column 2 empty, and an unknown teamId gives no row and so null.
   */
  public PlanInfo getPlanInfo(String teamId) throws SQLException {
    return sql(new IQuery<PlanInfo>() {
      @Override
      public void sql(AOQueryGenerator qb) throws Exception {
        qb.withTable(AOTeam.class, "t").withTable(AOPlan.class, "p")

        .select().col("t", "aoplan").col("p", "planversion")

        .from("t").leftJoin().table("p").on().col("t", "aoplan").eq().col("p", "ID_OTHER", false)

        .where().colId("t").eq().numeric(teamId);
      }

      @Override
      public PlanInfo handleResult(ResultSet rs) throws Exception {
        if (rs.next()) {
          // Column 1 is t.aoplan, the plan id, and column 2 is p.planversion. Only the first row
          // is read, since the filter is on the team's own id.
          return new PlanInfo(getString(rs, 1), getLong(rs, 2));
        }
        return null;
      }
    });
  }

  public List<ITeam> getTeams(String planId) throws SQLException {
    // With no person map, resources carry only their person ids and no IPerson is attached.
    return getTeams(planId, null);
  }

  /**
   * Loads every team of the plan with its resources in one joined query. When person is given, it
   * maps person ids to the IPerson set on each resource.
   */
  public List<ITeam> getTeams(String planId, Map<String, IPerson> person) throws SQLException {
    return sql(new IQuery<List<ITeam>>() {
      @Override
      public void sql(AOQueryGenerator qb) throws Exception {
        String primary = "t";
        String joined = "r";

        // The left join turns a team without resources into one row whose resource columns (8 to
        // 12) are NULL. Ordering by team sortOrder and then resource sortOrder sets the order that
        // handleResult keeps.
        qb.withTable(AOTeam.class, primary).withTable(AOResource.class, joined)

        .select().col(primary, "ID_OTHER", false).col(primary, "version")
            .col(primary, "title").col(primary, "details")
            .col(primary, "sortOrder").col(primary, "weeksPerSprint")
            .col(primary, "planningMode")

            .col(joined, "ID_OTHER", false).col(joined, "version").col(joined, "aoperson")
            .col(joined, "availability").col(joined, "sortOrder")

            .from(primary).leftJoin().table(joined).on().col(joined, "aoteam").eq().col(primary, "ID_OTHER", false)

            .where().col(primary, "aoplan").eq().numeric(planId)

            .orderBy().col(primary, "sortOrder").col(joined, "sortOrder");
      }

      @Override
      public List<ITeam> handleResult(ResultSet rs) throws Exception {
        // Keyed by team id in insertion order, so teams come out in the order of their first row,
        // and a team's rows are merged even when they are not adjacent. Example: rows (A,r1),
        // (A,r2), (B,NULL) give team A holding r1 and r2, and team B with no resources.
        LinkedHashMap<String, RestTeam> teams = Maps.newLinkedHashMap();
        while (rs.next()) {
          String teamId = getString(rs, 1);
          String joinedId = getString(rs, 8);

          // Team columns repeat on each of a team's rows, so they are read from the first row
          // only.
          if (!teams.containsKey(teamId)) {
            Long version = getLong(rs, 2);
            String title = getString(rs, 3);
            String details = getString(rs, 4);
            Long sortOrder = getLong(rs, 5);
            Integer weeksPerSprint = getInteger(rs, 6);
            String planningMode = getString(rs, 7);

            // A team with no stored mode counts as Scrum. Any stored value must be the name of a
            // PlanningMode constant, or valueOf throws IllegalArgumentException.
            if (planningMode == null) {
              planningMode = PlanningMode.Scrum.toString();
            }

            RestTeam entity = new RestTeam(teamId, title, details);
            entity.setVersion(version);
            entity.setSortOrder(sortOrder);
            entity.setPlanningMode(PlanningMode.valueOf(planningMode));
            entity.setWeeksPerSprint(weeksPerSprint);
            teams.put(teamId, entity);
          }

          // A NULL resource id marks the single row of a team without resources.
          if (joinedId != null) {
            Long joinedVersion = getLong(rs, 9);
            String joinedPersonId = getString(rs, 10);
            Double joinedAvailability = getDouble(rs, 11);
            Long joinedSortOrder = getLong(rs, 12);

            RestResource entity = new RestResource(joinedId, joinedPersonId);
            entity.setVersion(joinedVersion);
            entity.setAvailability(joinedAvailability);
            entity.setSortOrder(joinedSortOrder);
            // A person id that is missing from the map leaves the person null.
            if (person != null) {
              entity.setPerson(person.get(joinedPersonId));
            }
            // This runs one more query for each resource row.
            entity.setAvailabilityIntervals(availabilityIntervalSQL.listForResource(joinedId));

            // The team is always in the map here, because it was put there earlier in the same
            // iteration if it was new.
            teams.get(teamId).addRestResource(entity);
          }
        }
        return Lists.<ITeam> newArrayList(teams.values());
      }
    });
  }

  /**
   * True when no team of the plan plans in another mode than Scrum; a team with no stored planning
   * mode counts as Scrum, as in getTeams (NULL <> 'Scrum' is not true), and a plan without teams
   * passes.
   */
  public boolean allTeamsInPlanUseScrum(final String planId) throws SQLException {
    return sql(new IQuery<Boolean>() {
      @Override
      public void sql(AOQueryGenerator qb) throws Exception {
        qb.withTable(AOTeam.class, "t")

        .select().raw("COUNT(*)")

        .from("t")

        .where().col("t", "aoplan").eq().numeric(planId)
            .and().col("t", "planningMode").neqAlt().str(PlanningMode.Scrum.toString());
      }

      @Override
      public Boolean handleResult(ResultSet rs) throws Exception {
        // COUNT(*) returns one row even when no team matches, and a missing row is treated as a
        // count of zero. Example: one team with another mode gives a count of 1 and so false.
        return !rs.next() || getLong(rs, 1) == 0L;
      }
    });
  }

  /**
   * Writes the three velocity settings of the team; a null setting is stored as NULL.
   */
  public void updateVelocitySettings(final String teamId, final Double velocity, final Double incrementalAdjustment,
      final Boolean autoAdjustToAbsences) throws SQLException {
    sql(new IUpdate() {
      @Override
      public void sql(AOQueryGenerator qb) throws Exception {
        // The UPDATE names the table without an alias, so the columns are written without one too;
        // the raw commas separate the three assignments, which all apply to the single team row.
        qb.withTable(AOTeam.class, "t").update().tableNoAlias("t").set()
            .colNoAlias("t", "velocity").eq().numeric(velocity)
            .raw(",").colNoAlias("t", "incrementalAdjustment").eq().numeric(incrementalAdjustment)
            .raw(",").colNoAlias("t", "autoAdjustToAbsences").eq().bool(autoAdjustToAbsences)
            .where().colIdNoAlias("t").eq().numeric(teamId);
      }
    });
  }
}
