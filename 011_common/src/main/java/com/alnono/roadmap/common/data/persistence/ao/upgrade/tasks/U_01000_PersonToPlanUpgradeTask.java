/*
 * Splits each person with no plan into one person row per plan its resources fall into, where a
 * resource's plan is the plan of its team. A grouping query builds, per original person id, one
 * VirtualPerson per distinct plan, each holding the ids of its resources. The first group keeps
 * the original row and only gets its plan set. Every later group gets a copied person row with
 * that plan. The group's resources, and the original person's abilities on stages and skills of
 * that plan, are then repointed to the copy.
 */
package com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOAbility;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IInsert;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.upgrade.BaseUpgradeTask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public class U_01000_PersonToPlanUpgradeTask extends BaseUpgradeTask {

	@Override
	protected int getDataModelVersion() {
		return 1000;
	}

	@Override
	protected void performUpgrade(ActiveObjectsUtilities utils, PersistenceIndex persistenceIndex) throws Exception {
		UpgradeSQL upgradeSQL = new UpgradeSQL(utils);
		upgradeSQL.movePersonsToPlan(this, utils);
	}

	@Override
	protected boolean migrateOnUpgrade() {
		return true;
	}

	/**
	 * One target person for one plan. newId starts as the original person id for a person's first
	 * group and as null for later groups until the insert fills it in. resourceIds lists the
	 * resources to attach to it.
	 */
	private static class VirtualPerson {
		public String newId;
		public String planId;
		public List<String> resourceIds = Lists.newArrayList();
	}

	/**
	 * Column values read from the original person row and written unchanged into its copy; only
	 * the plan differs.
	 */
	private static class PersonCopy {
		public String aOExternal;
		public String description;
		public String title;
		public Integer version;
		public String details;
	}

	private static class UpgradeSQL extends BaseAOPersistenceSQL {

		public UpgradeSQL(ActiveObjectsUtilities ao) {
			super(ao);
		}

		public void movePersonsToPlan(final BaseUpgradeTask task, ActiveObjectsUtilities ao) throws SQLException {
			//@formatter:off
			final Map<String, List<VirtualPerson>> neededPersons = sql(new IQuery<Map<String, List<VirtualPerson>>>() {
				@Override
				public void sql(AOQueryGenerator gen) throws Exception {
					// Lists every resource whose person has no plan, together with that person's
					// id and the plan of the resource's team. Because of the left joins, the team
					// plan comes back null when the resource has no team or the team has no plan.
					gen.withTable(AOResource.class, "r")
						.withTable(AOPerson.class, "p")
						.withTable(AOTeam.class, "t")
						.select()
						.colId("p").col("t", "aoPlan").colId("r").from("r")
						.leftJoin().table("p").on().colId("p").eq().col("r", "aoperson")
						.leftJoin().table("t").on().colId("t").eq().col("r", "aoteam")
						.where().col("p", "aoplan").isNull();
				}

				@Override
				public Map<String, List<VirtualPerson>> handleResult(ResultSet result) throws Exception {
					Map<String, List<VirtualPerson>> retVal = Maps.newHashMap();
					while (result.next()) {
						String personId = getString(result, 1);
						String planId = getString(result, 2);
						String resourceId = getString(result, 3);
						VirtualPerson vPerson = new VirtualPerson();
						vPerson.planId = planId;
						// Only the first row seen for a person creates its list and marks its
						// VirtualPerson with the original id. Rows for the same person's other
						// plans get a null newId, so they later become copies.
						if (!retVal.containsKey(personId)) {
							retVal.put(personId, Lists.<VirtualPerson> newArrayList());
							vPerson.newId = personId;
						} else {
							vPerson.newId = null;
						}
						boolean found = false;
						// Reuses the existing group when this plan was already seen, treating
						// nulls as equal so resources without a plan share one group. Example:
						// person 7 with resources 10 (plan 1), 11 (plan 2) and 12 (plan 1) ends as
						// [{newId 7, plan 1, [10, 12]}, {newId null, plan 2, [11]}].
						for (VirtualPerson p : retVal.get(personId)) {
							if (p.planId == null ? planId == null : p.planId.equals(planId)) {
								found = true;
								vPerson = p;
								break;
							}
						}
						if (!found) {
							retVal.get(personId).add(vPerson);
						}
						// Runs after the lookup so the resource lands in the reused group rather
						// than in the fresh object that was dropped.
						vPerson.resourceIds.add(resourceId);
					}
					return retVal;
				}
			}, task.getOrCreateConnection(ao.getAccessor()));

			// Now we can simply step through each map entry for each plan
			for (final String originalPersonId : neededPersons.keySet()) {
				for (final VirtualPerson person : neededPersons.get(originalPersonId)) {
					// Only each person's first group matches here; in the example above, person 7
					// just has its plan set to 1.
					if (person.newId != null && originalPersonId.equals(person.newId)) {
						/* UPDATE aoperson AS p SET aoplan = <person.planId> WHERE p.id = <originalPersonId>
						 * the first encountered entry keeps the original person row */
						sql(new IUpdate() {

							@Override
							public void sql(AOQueryGenerator gen) throws Exception {
								gen.withTable(AOPerson.class, "p").update().tableNoAlias("p").set().colNoAlias("p", "aoPlan").eq().numeric(person.planId).where().colIdNoAlias("p").eq().numeric(originalPersonId);
							}
						}, task.getOrCreateConnection(ao.getAccessor()));
						// The first group's resources and abilities already reference the original
						// row, so it skips the repointing steps below.
						continue;
					} else {
						// copy the entry for the original row
						final PersonCopy personToCopy = sql(new IQuery<PersonCopy>() {

							@Override
							public void sql(AOQueryGenerator gen) throws Exception {
								// Reads the columns the copy needs; handleResult returns null when
								// no person row has that id.
								gen.withTable(AOPerson.class, "p").select().colNoAlias("p", "aOExternal").colNoAlias("p", "description").colNoAlias("p", "title").colNoAlias("p", "version").colNoAlias("p", "details").from("p").where().colIdNoAlias(
																																																																																	"p")
										.eq().numeric(originalPersonId);
							}

							@Override
							public PersonCopy handleResult(ResultSet result) throws Exception {
								if (result.next()) {
									PersonCopy p = new PersonCopy();
									p.aOExternal = getString(result, 1);
									p.description = getString(result, 2);
									p.title = getString(result, 3);
									p.version = getInt(result, 4);
									p.details = getString(result, 5);
									return p;
								}
								return null;
							}
						}, task.getOrCreateConnection(ao.getAccessor()));

						/* Copy the entry and set the plan at the same time */
						person.newId = sql(new IInsert() {
							@Override
							public void sql(AOQueryGenerator gen) throws Exception {
								gen.withTable(AOPerson.class, "p").insert().tableNoAlias("p").raw("(").colNoAlias("p", "aOExternal").colNoAlias("p", "description").colNoAlias("p", "title").colNoAlias("p", "version").colNoAlias("p",
																																																																						"details").colNoAlias(
																																																																																																						"p", "aoPlan").raw(") VALUES (")
										.numeric(personToCopy.aOExternal).raw(",").str(personToCopy.description).raw(",").str(personToCopy.title).raw(",").numeric(personToCopy.version).raw(",").str(personToCopy.details).raw(",").numeric(person.planId).raw(")");
							}

							@Override
							public void hanldeResult(String newId) throws Exception {
							}
						}, task.getOrCreateConnection(ao.getAccessor()));

					}
					// Point the moved resources at the copied person
					/* UPDATE resource AS r SET aoperson = <person.newId> WHERE r.id IN (<ids of all resources that need to be moved>) */
					sql(new IUpdate() {
						@Override
						public void sql(AOQueryGenerator gen) throws Exception {
							// Moves only this group's resources; in the example, resource 11 moves
							// to the copy made for plan 2.
							gen.withTable(AOResource.class, "r").update().tableNoAlias("r").set().colNoAlias("r", "aoPerson").eq().numeric(person.newId).where().inNumeric(new AOQueryGenerator.InOperandCallback() {
								@Override
								public void generateOperand(AOQueryGenerator gen) {
									gen.colIdNoAlias("r");
								}
							}, person.resourceIds);
						}
					}, task.getOrCreateConnection(ao.getAccessor()));

					// Point the stage abilities of this plan at the copied person
					/* UPDATE ability AS a SET aoperson = <person.newId> WHERE a.targettype = 'stage' AND a.aoperson = <originalPersonId> AND a.targetid IN (SELECT s.id FROM stage AS s WHERE s.aoplan = <person.planId>) */
					sql(new IUpdate() {
						@Override
						public void sql(AOQueryGenerator gen) throws Exception {
							// Moves only abilities on stages that belong to this group's plan, so
							// the original person keeps its abilities on stages of other plans.
							gen.withTable(AOAbility.class, "a").withTable(AOStage.class, "s").update().tableNoAlias("a").set().colNoAlias("a", "aoPerson").eq().numeric(person.newId).where().colNoAlias("a", "targetType").eq().str("stage").and().colNoAlias(
																																																																																								"a",
																																																																																								"aoPerson")
									.eq().numeric(originalPersonId).and().colNoAlias("a", "targetId").raw("IN (").select().colIdNoAlias("s").from().tableNoAlias("s").where().colNoAlias("s", "aoPlan").eq().numeric(person.planId).raw(")");
						}
					}, task.getOrCreateConnection(ao.getAccessor()));

					/* UPDATE ability AS a SET aoperson = <person.newId> WHERE a.targettype = 'skill' AND a.aoperson = <originalPersonId> AND a.targetid IN (SELECT k.id FROM skill AS k WHERE k.aostage IN (SELECT s.id FROM stage AS s WHERE s.aoplan = <person.planId>)) */
					sql(new IUpdate() {

						@Override
						public void sql(AOQueryGenerator gen) throws Exception {
							// Applies the same rule one level down: a skill ability moves when the
							// skill's stage belongs to this group's plan.
							gen.withTable(AOAbility.class, "a").withTable(AOStage.class, "s").withTable(AOSkill.class, "k").update().tableNoAlias("a").set().colNoAlias("a", "aoPerson").eq().numeric(person.newId).where().colNoAlias("a", "targetType").eq().str(
																																																																																										"skill")
									.and().colNoAlias("a", "aoPerson").eq().numeric(originalPersonId).and().colNoAlias("a", "targetId").raw("IN (").select().colIdNoAlias("k").from().tableNoAlias("k").where().colNoAlias("k", "aoStage").raw("IN (").select().colIdNoAlias(
																																																																																																																																																																"s")
									.from().tableNoAlias("s").where().colNoAlias("s", "aoPlan").eq().numeric(person.planId).raw(")").raw(")");
						}
					}, task.getOrCreateConnection(ao.getAccessor()));
				}
			}
			//@formatter:on
		}
	}
}
