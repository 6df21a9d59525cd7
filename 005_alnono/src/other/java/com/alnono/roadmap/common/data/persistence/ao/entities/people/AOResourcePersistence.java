/*
 * Maps resources, each joining a person to a team with an availability and a sort position, onto
 * stored rows. Deleting a resource first clears its work item assignments, then deletes the row,
 * then runs PersonSQL's person zombie cleanup. A failure in either SQL step is wrapped in a
 * PersistenceException that names the resource id. Team listing, person id lookup and plan info
 * are handed to ResourceSQL.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOSortableEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.ntom.sql.WorkItemToResourceSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.PersonSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.ResourceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IResourceEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;

import java.sql.SQLException;
import java.util.List;

/**
 * The AO wrapper for resources.
 */
public class AOResourcePersistence extends AOSortableEntityPersistence<IResource, AOResource> implements
		IResourceEntityPersistence {

	public AOResourcePersistence(AOPersistenceUtils utils) {
		super(utils, IResource.class, AOResource.class);
	}

	@Override
	public Class<? extends IEntityPersistence> getPersistenceType() {
		return IResourceEntityPersistence.class;
	}

	/**
	 * Person and team are reloaded by id through the shared data access, and only when the source
	 * sets them, so a missing person or team keeps the row's current link.
	 */
	@Override
	protected void transform(IResource source, AOResource target) throws Exception {
		TransformerUtils.transformVersionable(source, target);
		TransformerUtils.transformSortable(source, target);

		target.setAvailability(source.getAvailability());

		if (source.getPerson() != null) {
			target.setPerson(data().persons().get(source.getPerson().getId()));
		}
		if (source.getTeam() != null) {
			target.setTeam(data().teams().get(source.getTeam().getId()));
		}
	}

	/**
	 * Assignments are cleared before the base delete, and person cleanup runs only after the row
	 * is gone. If clearing fails, the resource is not deleted.
	 */
	@Override
	public boolean delete(String id, boolean inCascade) throws PersistenceException {
		try {
			WorkItemToResourceSQL.clearResourceAssignmentsForResources(id);
		} catch (SQLException ex) {
			throw new PersistenceException("Failed to cascade delete resource assignments for resource '" + id + "'", ex);
		}

		boolean retVal = super.delete(id, inCascade);
		try {
			PersonSQL.deletePersonZombies();
		} catch (SQLException ex) {
			throw new PersistenceException("Failed to cascade delete person for resource '" + id + "'", ex);
		}

		return retVal;
	}

	@Override
	public PlanInfo getPlanInfoInternal(String id) throws SQLException {
		return ResourceSQL.getPlanInfo(id);
	}

	@Override
	public List<IResource> listForTeam(String teamId) throws SQLException {
		return ResourceSQL.listForTeam(teamId);
	}

	/**
	 * A null id list returns null instead of an empty list, while an empty list is still passed on
	 * to ResourceSQL.
	 */
	@Override
	public List<String> getResourceIdsForPersonIds(String planId, List<String> personIds) throws SQLException {
		if (personIds == null) {
			return null;
		}

		return ResourceSQL.getResourceIdsForPersonIds(planId, personIds);
	}

	@Override
	public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
		// Keeps the resources whose joined person has aoplan equal to planId; for plan 7 the
		// condition reads h1.aoplan = 7.
		generator.withTable(AOResource.class, "r")
		// join with persons to filter by plan ids
				.withTable(AOPerson.class, "h1")
				.withTable(AOTeam.class, "t").select().raw("r.*").from("r").leftJoin().table("h1").on().col("r", "aoPerson").eq()
				.colId("h1").where().col("h1", "aoplan").eq().numeric(planId);
		// Orders first by the sortOrder of the resource's team, read through a subquery, and then
		// by the resource's own sortOrder, so resources are grouped in team order.
		if (inOrder) {
			generator.orderBy().raw("(").select().col("t", "sortOrder").from("t").where().colId("t").eq().col("r", "aoTeam").raw("),")
					.col("r", "sortOrder");
		}
	}
}
