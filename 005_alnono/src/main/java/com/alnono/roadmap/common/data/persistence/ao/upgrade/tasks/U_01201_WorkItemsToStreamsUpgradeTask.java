/*
 * Data-model upgrade to version 1201 that sets the stream of work items that have none. One query
 * pairs each such item with the streams of its plan and reduces that to one stream per item.
 * perform then builds one UPDATE per pair and runs them all in a single transaction, so either
 * every item is assigned or, on failure, none is.
 */
package com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.sql.transactions.BaseTransactionalAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.upgrade.BaseUpgradeTask;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Assigns each work item that is not a parent and has no stream yet to a stream of its plan.
 */
public class U_01201_WorkItemsToStreamsUpgradeTask extends BaseUpgradeTask {

    @Override
    protected int getDataModelVersion() {
        return 1201;
    }

    @Override
    protected void performUpgrade(ActiveObjectsUtilities utils, PersistenceIndex persistenceIndex) throws Exception {
        UpgradeSQL sql = new UpgradeSQL(this, utils);
        sql.perform();
    }

    @Override
    protected boolean migrateOnUpgrade() {
        return false;
    }

    private class UpgradeSQL extends BaseTransactionalAOPersistenceSQL {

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

        public void perform() throws Exception {

            Map<String, String> workItemsToUpgrade = getMissingWorkItemStreamAssignments();

            // Each update captures its own map entry, so the item ID and stream ID come from that
            // entry when the statement is generated. An empty map still goes through the
            // transaction, with no updates.
            List<IUpdate> updates = Lists.newArrayList();
            for (final Map.Entry<String, String> entry : workItemsToUpgrade.entrySet()) {
                updates.add(new IUpdate() {
                    @Override
                    public void sql(AOQueryGenerator generator) throws Exception {
                        generator.withTable(AOWorkItem.class, "w").
                                update().
                                tableNoAlias("w").
                                set().colNoAlias("w", "aoStream").eq().
                                numeric(entry.getValue()).
                                where().colIdNoAlias("w").eq()
                                .numeric(entry.getKey());
                    }
                });
            }
            // The connection passed here is closed when the transaction ends, whether it commits
            // or fails.
            handleUpdatesInTransaction(updates, getConnection());
        }

        /**
         * Pairs each work item that has no stream and is not some other item's parent with every stream of the same
         * plan. A plan with several streams yields several rows per item. With no stream, the left
         * join leaves the stream column null.
         */
        private Map<String, String> getMissingWorkItemStreamAssignments() throws SQLException {
            return sql(new IQuery<Map<String, String>>() {
                @Override
                public void sql(AOQueryGenerator generator)
                        throws Exception {
                    generator
                            .withTable(AOWorkItem.class, "w")
                            .withTable(AOWorkItem.class, "w2")
                            .withTable(AOStream.class, "s")
                            .select().colId("w").colId("s")
                            .from("w")
                            .leftJoin().table("s").on().col("w", "aoplan").eq().col("s", "aoplan")
                            .where().colId("w").raw("NOT IN(").select().col("w2", "aoParent").from("w2")
                            .where().col("w2", "aoParent").isNotNull().raw(")")
                            .raw(" AND ").col("w", "aoStream").raw(" IS NULL ");
                }

                @Override
                public Map<String, String> handleResult(ResultSet result) throws Exception {
                    // No ORDER BY is given, so when a plan has several streams, which one counts
                    // as first is up to the database. Example: item 5 in a plan with streams 40
                    // and 41 yields rows (5, 40) and (5, 41), and the map keeps whichever arrives
                    // first.
                    Map<String, String> retVal = Maps.newHashMap();
                    while (result.next()) {
                        String workItemId = getString(result, 1);
                        String streamId = getString(result, 2);
                        // keep the first stream found for each work item
                        if (!retVal.containsKey(workItemId)) {
                            retVal.put(workItemId, streamId);
                        }
                    }
                    return retVal;
                }
            }, getConnection());
        }
    }
}
