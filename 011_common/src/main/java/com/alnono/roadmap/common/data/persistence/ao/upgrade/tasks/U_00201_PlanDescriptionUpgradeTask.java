/*
 * Creates a plan configuration row for every plan that does not yet have one. performUpgrade first
 * asks UpgradeSQL for the ids of plans that no configuration references. For each id it then
 * creates an AOPlanConfiguration, links it to that plan, saves it and logs the plan id. The query
 * runs on the connection that the upgrade task supplies.
 */
package com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfiguration;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.upgrade.BaseUpgradeTask;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public class U_00201_PlanDescriptionUpgradeTask extends BaseUpgradeTask {

	private static final Log LOGGER = Log.with(U_00201_PlanDescriptionUpgradeTask.class);

	@Override
	protected int getDataModelVersion() {
		return 201;
	}

	@Override
	protected void performUpgrade(ActiveObjectsUtilities utils, PersistenceIndex persistenceIndex) throws Exception {
		UpgradeSQL upgradeSQL = new UpgradeSQL(utils);
		// The whole id list is read before any configuration is created, so the new rows cannot
		// change the set being iterated.
		List<String> plans = upgradeSQL.getPlansWithoutConfigurations(this, utils);
		for (String planId : plans) {
			AOPlanConfiguration planConfiguration = utils.create(AOPlanConfiguration.class);
			// The plan link is set before save so the stored row references its plan; once saved,
			// that plan no longer matches the query.
			planConfiguration.setAOPlan(utils.get(AOPlan.class, planId));
			planConfiguration.save();
			LOGGER.info("Created plan configuration with for plan '{}",  planId);
		}
	}

	@Override
	protected boolean migrateOnUpgrade() {
		return true;
	}

	private static class UpgradeSQL extends BaseAOPersistenceSQL {

		public UpgradeSQL(ActiveObjectsUtilities ao) {
			super(ao);
		}

		public List<String> getPlansWithoutConfigurations(final BaseUpgradeTask task, ActiveObjectsUtilities ao) throws SQLException {
			return sql(new IQuery<List<String>>() {

				@Override
				public void sql(AOQueryGenerator gen) throws Exception {
					// Selects the plan ids that do not appear in the aoplan column of any
					// configuration, which are the plans that still lack one.
					gen.withTable(AOPlan.class, "p").withTable(AOPlanConfiguration.class, "c").select().colId("p").from("p").where().colId("p").raw("NOT IN (").select().col("c", "aoplan").from("c").raw(")");
				}

				@Override
				public List<String> handleResult(ResultSet result) throws Exception {
					List<String> retVal = Lists.newArrayList();
					while (result.next()) {
						// Column 1 holds the plan id, read as a string so it can be passed
						// straight to utils.get.
						retVal.add(getString(result, 1));
					}
					return retVal;
				}
			}, task.getOrCreateConnection(ao.getAccessor()));
		}
	}
}
