/*
 * Data-model upgrade to version 1200 that gives each plan without streams a default release stream
 * and moves the plan's releases onto it. perform first queries the IDs of plans with no stream
 * rows. For each one it loads the plan, creates the default stream through the plan persistence,
 * notifies the stream persistence, and rewrites the plan's releases to point at the new stream.
 * Finally every plan whose inStreamMode is null is set to false. All SQL runs on the upgrade
 * task's connection via getConnection.
 */
package com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IStream;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.PortfolioActiveObjectsPlanPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.PortfolioActiveObjectsStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.upgrade.BaseUpgradeTask;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * Converts flat releases to streams with one default stream per plan.
 */
public class U_01200_ReleasesToStreamsUpgradeTask extends BaseUpgradeTask {

    @Override
    protected int getDataModelVersion() {
        return 1200;
    }

    @Override
    protected void performUpgrade(ActiveObjectsUtilities utils, PersistenceIndex persistenceIndex) throws Exception {
        UpgradeSQL sql = new UpgradeSQL(this, utils);
        sql.perform(persistenceIndex);
    }

    @Override
    protected boolean migrateOnUpgrade() {
        // ensure we migrate
        return true;
    }

    private class UpgradeSQL extends BaseAOPersistenceSQL {

        private final BaseUpgradeTask task;
        private final ActiveObjectsUtilities utils;

        public UpgradeSQL(BaseUpgradeTask upgradeTask, ActiveObjectsUtilities utils) {
            super(utils);
            this.task = upgradeTask;
            this.utils = utils;
        }

        private Connection getConnection() throws SQLException {
            return task.getOrCreateConnection(utils.getAccessor());
        }

        public void perform(PersistenceIndex persistenceIndex) throws Exception {
            PortfolioPlanPersistence planPersistence = new PortfolioActiveObjectsPlanPersistence(persistenceIndex, utils);
            PortfolioStreamPersistence streamPersistence = new PortfolioActiveObjectsStreamPersistence(persistenceIndex, utils,
                    planPersistence, null, null);

            // The plan list is read once up front, so plans that gain a stream during the loop are
            // not re-examined. On a rerun, plans that already have a stream are skipped.
            List<String> plansToUpgrade = getPlanIdsWithoutStreams();
            for (String planId : plansToUpgrade) {
                IPlan plan = planPersistence.get(planId);
                // The stream must exist before the move, since its ID is written into the
                // releases.
                IStream stream = planPersistence.createDefaultReleaseStream(plan);
                streamPersistence.onAfterCreate(stream);
                moveReleasesFromPlanToStream(planId, stream.getId());
            }

            // Runs even when no plan needed upgrading.
            setStreamModeIfUnset();
        }

        /**
         * Only null values change; plans already set to true or false keep them.
         */
        private void setStreamModeIfUnset() throws SQLException {
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator)
                        throws Exception {
                    generator.withTable(AOPlan.class, "p").
                            update().
                            tableNoAlias("p").
                            set().colNoAlias("p", "inStreamMode").eq().bool(false).
                            where().colNoAlias("p", "inStreamMode").isNull();
                }
            }, getConnection());
        }

        /**
         * Detaches each release from the plan and attaches it to the stream in one statement, also
         * giving it an order range named after the stream. Example: for plan 12 with new stream
         * 40, every release with aoPlan 12 becomes aoPlan null, aoStream 40, orderRangeId
         * "stream-40".
         */
        private void moveReleasesFromPlanToStream(final String planId, final String streamId) throws SQLException {
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator)
                        throws Exception {
                    generator.withTable(AORelease.class, "r").
                            update().
                            tableNoAlias("r").
                            set().
                            colNoAlias("r", "aoPlan").eq().nullValue().raw(",").
                            colNoAlias("r", "aoStream").eq().numeric(streamId).raw(",").
                            colNoAlias("r", "orderRangeId").eq().str("stream-" + streamId).
                            where().colNoAlias("r", "aoPlan").eq().numeric(planId);
                }
            }, getConnection());
        }

        /**
         * A plan qualifies when a correlated COUNT(*) over streams whose aoPlan is its ID gives
         * zero. An empty result gives an empty list, and the loop in perform then does nothing.
         */
        private List<String> getPlanIdsWithoutStreams() throws SQLException {
            return sql(new IQuery<List<String>>() {
                @Override
                public void sql(AOQueryGenerator generator)
                        throws Exception {
                    generator
                            .withTable(AOPlan.class, "p")
                            .withTable(AOStream.class, "s")
                            .select().colId("p")
                            .from("p")
                            .where()
                            .raw("(").select().raw("COUNT(*)").from("s")
                            .where().col("s", "aoPlan").eq().colId("p").raw(")")
                            .eq().numeric(0);
                }

                @Override
                public List<String> handleResult(ResultSet result) throws Exception {
                    // Reads the first column of each row as a string; the list keeps the
                    // database's row order.
                    List<String> plans = Lists.newArrayList();
                    while (result.next()) {
                        plans.add(getString(result, 1));
                    }
                    return plans;
                }

            }, getConnection());
        }
    }
}
