package com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.upgrade.BaseUpgradeTask;

import java.sql.SQLException;

/**
 * Set hasOriginalEstimate to 'false' for all work items that have it set to null, this is to ensure smooth
 * sorting. In contrast, if SQL would return NULL if they have that attribute set to 'false' and true if the attribute
 * is set to 'true'.
 */
public class U_01003_WorkItemOriginalEstimateFlagUpgradeTask extends BaseUpgradeTask {

    @Override
    protected int getDataModelVersion() {
        return 1003;
    }

    @Override
    protected void performUpgrade(ActiveObjectsUtilities utils, PersistenceIndex persistenceIndex) throws Exception {
        new UpgradeSQL(utils).setNullOriginalFlagsToFalse(this, utils);
    }

    @Override
    protected boolean migrateOnUpgrade() {
        // ensure we migrate
        return true;
    }

    private static class UpgradeSQL extends BaseAOPersistenceSQL {


        public UpgradeSQL(ActiveObjectsUtilities utils) {

            super(utils);

        }

        /**
         * Runs as a single statement on the task's connection.
         */
        public void setNullOriginalFlagsToFalse(BaseUpgradeTask task, ActiveObjectsUtilities utils)
                throws SQLException {
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator)
                        throws Exception {
                    // Only rows where hasOriginalEstimate is null are changed. Rows already true
                    // or false keep their value, so a second run changes nothing.
                    generator.
                                    withTable(AOWorkItem.class, "w").
                                    update().tableNoAlias("w").set().
                                    colNoAlias("w", "hasOriginalEstimate").eq().bool(false).
                                    where().colNoAlias("w", "hasOriginalEstimate").isNull();
                }
            }, task.getOrCreateConnection(utils.getAccessor()));
        }
    }
}
