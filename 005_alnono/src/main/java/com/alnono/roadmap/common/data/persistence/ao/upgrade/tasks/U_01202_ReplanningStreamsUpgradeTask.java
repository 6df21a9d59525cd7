/*
 * Adds a stream replanning row for each work item that is replanned to a release but has none, for
 * data model version 1202. perform first runs one SELECT that finds these work items and picks a
 * stream for each. The stream is that of the targeted release or, when that is null, a stream of
 * the work item's plan. Each work item and stream pair then becomes an INSERT into the replanning
 * table, and the whole list goes to handleUpdatesInTransaction. Both steps take their connection
 * from the task through getConnection.
 */
package com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AOStream;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanning;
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
 * Adds a stream replanning entry for every work item that has a release replanning but no stream replanning.
 * The stream is taken from the release, or else from a stream of the work item's plan.
 */
public class U_01202_ReplanningStreamsUpgradeTask extends BaseUpgradeTask {

    @Override
    protected int getDataModelVersion() {
        return 1202;
    }

    @Override
    protected void performUpgrade(ActiveObjectsUtilities persistenceUtils, PersistenceIndex persistenceIndex) throws Exception {
        UpgradeSQL sql = new UpgradeSQL(this, persistenceUtils);
        sql.perform();
    }

    @Override
    protected boolean migrateOnUpgrade() {
        // This task returns false here, unlike the status and estimate tasks, which return true.
        return false;
    }

    private static class UpgradeSQL extends BaseTransactionalAOPersistenceSQL {

        private final BaseUpgradeTask task;
        private final ActiveObjectsUtilities utils;

        public UpgradeSQL(BaseUpgradeTask task, ActiveObjectsUtilities utils) {
            super(utils);
            this.task = task;
            this.utils = utils;
        }

        private Connection getConnection() throws SQLException {
            return task.getOrCreateConnection(utils.getAccessor());
        }

        /**
         * Example: work item 7 has a release replanning to release 3, and that release's stream is
         * 12. The map then holds 7→12, which yields an insert with targetId 12, targetType
         * 'stream' and workItem 7.
         */
        public void perform() throws Exception {
            final List<IUpdate> updates = Lists.newArrayList();

            for (final Map.Entry<String, String> entry : getMissingReplanningStreamAssignments().entrySet()) {
                updates.add(new IUpdate() {
                    @Override
                    public void sql(AOQueryGenerator gen) throws Exception {
                        gen.withTable(AOReplanning.class, "r").insert()
                                .tableNoAlias("r")
                                .raw("(").colNoAlias("r", "targetId").colNoAlias("r", "targetType").colNoAlias("r", "workItem").raw(") VALUES (")
                                .numeric(entry.getValue()).raw(",").str("stream").raw(",").numeric(entry.getKey())
                                .raw(")");
                    }
                });
            }

            handleUpdatesInTransaction(updates, getConnection());
        }

        /**
         * Maps work item id to the chosen stream id, both read as strings from the first and
         * second result columns.
         */
        private Map<String, String> getMissingReplanningStreamAssignments() throws SQLException {
            return sql(new IQuery<Map<String, String>>() {
                @Override
                public void sql(AOQueryGenerator gen) throws Exception {
                    // r1 is a replanning whose targetType is release. r2 is a stream replanning of
                    // the same work item, joined with LEFT JOIN, and the condition r2 id IS NULL
                    // keeps only work items lacking one. Release e is matched on r1.targetId read
                    // as an integer, w on r1.workItem, and s on any stream sharing w's plan.
                    // COALESCE returns e.aostream when it is set and otherwise s's id.
                    gen.withTable(AOReplanning.class, "r1").withTable(AOReplanning.class, "r2").withTable(AORelease.class, "e").withTable(AOWorkItem.class, "w").withTable(AOStream.class, "s")
                            .select().col("r1", "workItem").raw(",").raw("COALESCE(").col("e", "aostream").colId("s").raw(")").from("r1")
                            .leftJoin().table("r2").on().col("r1", "workItem").eq().col("r2", "workItem").and().col("r2", "targetType").eq().str("stream")
                            .leftJoin().table("e").on().colId("e").eq().colAsInt("r1", "targetId")
                            .leftJoin().table("w").on().colId("w").eq().col("r1", "workItem")
                            .leftJoin().table("s").on().col("s", "aoPlan").eq().col("w", "aoPlan")
                            .where().col("r1", "targetType").eq().str("release").and().colId("r2").isNull();
                }

                @Override
                public Map<String, String> handleResult(ResultSet result) throws Exception {
                    // A work item can come back on several rows, for instance when its plan has
                    // more than one stream or it has several release replannings. HashMap.put
                    // keeps one entry per work item, the one from the last such row read.
                    Map<String, String> retVal = Maps.newHashMap();
                    while (result.next()) {
                        retVal.put(BaseAOPersistenceSQL.getString(result, 1), BaseAOPersistenceSQL.getString(result, 2));
                    }
                    return retVal;
                }
            }, getConnection());
        }
    }
}
