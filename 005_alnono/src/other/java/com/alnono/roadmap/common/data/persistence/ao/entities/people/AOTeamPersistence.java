/*
 * Maps team entities onto stored rows and supplies plan-scoped listings built by TeamSQL. One
 * listing first loads the plan's persons through PersonSQL and hands them to TeamSQL. Deleting a
 * team first removes the replanning relations that target it, then runs the base delete. The plan
 * query selects the plan's teams, optionally ordered by sortOrder.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.PersonSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.TeamSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemRelationSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.ITeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * The AO wrapper for teams.
 */
public class AOTeamPersistence extends AOSortableEntityPersistence<ITeam, AOTeam> implements ITeamPersistence {

	public AOTeamPersistence(AOPersistenceUtils utils) {
		super(utils, ITeam.class, AOTeam.class);
	}

	@Override
	public Class<? extends IEntityPersistence> getPersistenceType() {
		return ITeamPersistence.class;
	}

	/**
	 * Plan and planning mode are overwritten only when the source sets them, so a null keeps the
	 * stored value. The plan is reloaded by id through the shared data access.
	 */
	@Override
	protected void transform(ITeam source, AOTeam target) throws Exception {
		TransformerUtils.transformDescribable(source, target);
		TransformerUtils.transformSortable(source, target);
		if (source.getPlan() != null) {
			target.setPlan(data().plans().get(source.getPlan().getId()));
		}
		if (source.getPlanningMode() != null) {
			target.setPlanningMode(source.getPlanningMode());
		}
	}

	@Override
	public PlanInfo getPlanInfoInternal(String teamId) throws SQLException {
		return TeamSQL.getPlanInfo(teamId);
	}

	@Override
	public List<ITeam> listCustom(String planId) throws SQLException {
		return TeamSQL.getTeams(planId);
	}

	/**
	 * Persons for the whole plan are loaded once, with the enrich flag passed through. The
	 * resulting map is then given to TeamSQL.getTeams together with the plan id.
	 */
	@Override
	public List<ITeam> listCustomWithPersons(String planId, boolean enrich) throws SQLException {
		Map<String, IPerson> persons = PersonSQL.getPersons(planId, enrich);
		return TeamSQL.getTeams(planId, persons);
	}

	/**
	 * Replanning relations with target type 'team' and this id are removed first. If that SQL
	 * fails, the team stays undeleted and a PersistenceException naming the id is thrown.
	 */
	@Override
	public boolean delete(String id, boolean inCascade) throws PersistenceException {
		try {
			WorkItemRelationSQL.deleteReplanningRelationsForTarget(id, "team");
		} catch (SQLException ex) {
			throw new PersistenceException("Failed to cascade delete replannings for team '" + id + "'", ex);
		}

		return super.delete(id, inCascade);
	}

	@Override
	public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
		generator.withTable(AOTeam.class, "t").select().raw("*").from("t").where().col("t", "aoplan").eq().numeric(planId);
		if (inOrder) {
			generator.orderBy().col("t", "sortOrder");
		}
	}
}
