/*
 * Gives a status to work items that have none: one SQL UPDATE turns every null status into
 * WorkItemStatus.OPEN as the step for data model version 1001. performUpgrade builds the private
 * UpgradeSQL helper and passes it this task, and the helper takes its connection from the task's
 * getOrCreateConnection using the accessor of the given utilities.
 */
package com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks;

import com.alnono.roadmap.common.data.entities.workitems.WorkItemStatus;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.upgrade.BaseUpgradeTask;

import java.sql.SQLException;

/**
 * Migrates, any previously null workitem statuses to open
 */
public class U_01001_WorkItemStatusUpgradeTask extends BaseUpgradeTask {

    @Override
    protected int getDataModelVersion() {
        return 1001;
    }

    @Override
    protected void performUpgrade(ActiveObjectsUtilities persistenceUtils, PersistenceIndex persistenceIndex) throws Exception {
        new UpgradeSQL(persistenceUtils).setNullStatiToOpen(this, persistenceUtils);
    }

    @Override
    protected boolean migrateOnUpgrade() {
        return true;
    }

    private static class UpgradeSQL extends BaseAOPersistenceSQL {


        public UpgradeSQL(ActiveObjectsUtilities utils) {

            super(utils);

        }

        /**
         * Issues one UPDATE on the work item table with the condition status IS NULL. Rows that
         * already carry a status are never touched, so a repeated run finds nothing left to
         * change.
         */
        public void setNullStatiToOpen(final BaseUpgradeTask task, ActiveObjectsUtilities persistenceUtils) throws SQLException {
            sql(new IUpdate() {

                @Override
                public void sql(AOQueryGenerator gen) throws Exception {
                    // The table is registered under alias w, but tableNoAlias and colNoAlias write
                    // the table and the status column without that prefix.
                    gen.withTable(AOWorkItem.class, "w").update().tableNoAlias("w").set().colNoAlias("w", "status").eq().numeric(WorkItemStatus.OPEN).where().colNoAlias("w", "status").isNull();
                }
            }, task.getOrCreateConnection(persistenceUtils.getAccessor()));
        }
    }

}
