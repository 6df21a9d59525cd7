/*
 * Maps person entities onto stored rows and, on the way out, lets a user management extension
 * complete persons that carry an external id. Single loads, saves and full lists go through the
 * base class and then through enrich. The plan-wide person lists come from PersonSQL and leave
 * enrichment to the passed flag. The plan query filters persons by plan and can order them by team
 * and resource sort orders.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.sql.PersonSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IPersonEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.usermanagement.IUserManagement;

import java.sql.SQLException;
import java.util.List;

/**
 * The AO wrapper for persons.
 */
public class AOPersonPersistence extends AOEntityPersistence<IPerson, AOPerson> implements IPersonEntityPersistence {

	public AOPersonPersistence(AOPersistenceUtils utils) {
		super(utils, IPerson.class, AOPerson.class);
	}

	@Override
	public Class<? extends IEntityPersistence> getPersistenceType() {
		return IPersonEntityPersistence.class;
	}

	/**
	 * The plan is relinked only when the source names one, so a source without a plan leaves the
	 * row's plan untouched. An absent external id is stored as null.
	 */
	@Override
	protected void transform(IPerson source, AOPerson target) throws Exception {
		TransformerUtils.transformDescribable(source, target);
		target.setExternalId(source.getExternalId().isPresent() ? source.getExternalId().get() : null);
		if (source.getPlan() != null) {
			target.setPlan(data().plans().get(source.getPlan().getId()));
		}
	}

	@Override
	public PlanInfo getPlanInfoInternal(String intervalId) throws SQLException {
		return PersonSQL.getPlanInfo(intervalId);
	}

	/**
	 * Walks the extensions and stops at the first user management that claims the external id. If
	 * that system knows the user, the person is enriched and marked external; otherwise it is
	 * marked not external. A null person, a missing external id or an unclaimed id changes
	 * nothing.
	 */
	private void enrich(IPerson person) {
		if (person != null && person.getExternalId().isPresent()) {
			// get the user management from an extension that feels responsible
			for (IRoadmapExtension extension : Context.getExtensions()) {
				IUserManagement userManagement = extension.getUserManagement();
				if (userManagement.isUserManagementFor(person.getExternalId().get())) {
					if (userManagement.exists(person.getExternalId().get())) {
						userManagement.enrich(person);
						person.setExternal(true);
					} else {
						person.setExternal(false);
					}

					return;
				}
			}
		}
	}

	@Override
	public IPerson get(String id) throws PersistenceException {
		IPerson retVal = super.get(id);
		enrich(retVal);
		return retVal;
	}

	@Override
	public IPerson persist(IPerson entity) throws PersistenceException {
		return persist(entity, true);
	}

	/**
	 * Flags a person with an external id as external before saving. The enrich pass on the saved
	 * result may then set that flag to false if the claiming user management does not know the
	 * user.
	 */
	@Override
	public IPerson persist(IPerson entity, boolean increment) throws PersistenceException {
		if (entity.getExternalId() != null && entity.getExternalId().isPresent()) {
			entity.setExternal(true);
		}

		IPerson retVal = super.persist(entity, increment);
		enrich(retVal);
		return retVal;
	}

	@Override
	public List<IPerson> list() throws PersistenceException {
		List<IPerson> retVal = super.list();
		for (IPerson person : retVal) {
			enrich(person);
		}

		return retVal;
	}

	/**
	 * The list is built from the values of the string-keyed map returned by PersonSQL, so its
	 * order follows that map's iteration.
	 */
	@Override
	public List<IPerson> listAllPersonsForPlan(String planId, boolean enrich) throws SQLException {
		return Lists.newArrayList(PersonSQL.getPersons(planId, enrich).values());
	}

	@Override
	public List<IPerson> listAllPersonsWithoutAbilities(String planId, boolean enrich) throws SQLException {
		return PersonSQL.getAllPersonsWithoutAbilities(planId, enrich);
	}

	@Override
	public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
		generator.withTable(AOPerson.class, "p").withTable(AOTeam.class, "t").withTable(AOResource.class, "s").select().raw("*").from("p")
				.where().col("p", "aoplan").eq().numeric(planId);

		// Sorts by two subquery keys: first the lowest team sortOrder among the person's
		// resources, then the lowest sortOrder of those resources. For example, a person with
		// resources in teams ordered 3 and 1 sorts under 1.
		if (inOrder) {
			// order persons by their first team, then by their first resource
			generator.orderBy().raw("(").select().raw("MIN(").col("t", "sortOrder").raw(")").from("s", "t").where().colId("t")
					.eq().col("s", "aoTeam").and().colId("p").eq().col("s", "aoPerson").raw("),(").select().raw("MIN(")
					.col("s", "sortOrder").raw(")").from("s").where().colId("p").eq().col("s", "aoPerson").raw(")");
		}
	}

}
