/*
 * Gives a definite value to the original flag of estimates: one SQL UPDATE sets every null
 * original column to false as the step for data model version 1002. performUpgrade builds the
 * private UpgradeSQL helper with this task, and the task supplies the connection through
 * getOrCreateConnection and the accessor of the passed utilities.
 */
package com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.AOEstimate;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.upgrade.BaseUpgradeTask;

import java.sql.SQLException;

/**
 * Migrates, any previously null estimate original flags to false
 */
public class U_01002_EstimateOriginalFlagUpgradeTask extends BaseUpgradeTask {

    @Override
    protected int getDataModelVersion() {
        return 1002;
    }

    @Override
    protected void performUpgrade(ActiveObjectsUtilities persistenceUtils, PersistenceIndex persistenceIndex) throws Exception {
        new UpgradeSQL(persistenceUtils).setNullOriginalFlagsToFalse(this, persistenceUtils);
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
         * The task parameter is used only to obtain the connection. The statement itself depends
         * on nothing but the estimate table.
         */
        public void setNullOriginalFlagsToFalse(final BaseUpgradeTask task,
                                                       ActiveObjectsUtilities persistenceUtils) throws SQLException {
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator gen) throws Exception {
                    // Yields UPDATE on the estimate table SET original = false WHERE original IS
                    // NULL. Estimates already flagged true or false keep their value, and a second
                    // run changes no rows.
                    gen.withTable(AOEstimate.class, "e").update()
                            .tableNoAlias("e").set().colNoAlias("e", "original").eq().bool(false)
                            .where().colNoAlias("e", "original").isNull();
                }
            }, task.getOrCreateConnection(persistenceUtils.getAccessor()));
        }

    }
}
