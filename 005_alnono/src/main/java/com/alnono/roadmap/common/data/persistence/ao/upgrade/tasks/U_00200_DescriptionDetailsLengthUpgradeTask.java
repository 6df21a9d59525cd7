/*
 * Data-model upgrade to version 200 that runs one UPDATE per describable entity type to copy
 * description text into the details column. The seven entity tables are processed one after
 * another, each as its own statement on the upgrade task's connection. A failure part-way
 * therefore leaves the later tables untouched.
 */
package com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOPerson;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.entities.releases.AORelease;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.upgrade.BaseUpgradeTask;

import java.sql.SQLException;

/**
 * Moves description texts to details.
 */
public class U_00200_DescriptionDetailsLengthUpgradeTask extends BaseUpgradeTask {

    @Override
    protected int getDataModelVersion() {
        return 200;
    }

    @Override
    protected void performUpgrade(ActiveObjectsUtilities utils, PersistenceIndex persistenceIndex) throws Exception {
        // All seven updates go through one helper instance; any SQLException stops the remaining
        // types and propagates out of performUpgrade.
        new UpgradeSQL(utils).moveDescriptionsToLongDescription(this, utils);
    }

    @Override
    protected boolean migrateOnUpgrade() {
        // ensure we migrate
        return true;
    }

    /**
     * Helper that uses the inherited sql(statement, connection) call to run generated updates on
     * the task's connection; it keeps no state of its own.
     */
    private static class UpgradeSQL extends BaseAOPersistenceSQL {


        public UpgradeSQL(ActiveObjectsUtilities utils) {

            super(utils);

        }

        /**
         * Each call builds and runs a separate update, so this list decides exactly which tables
         * are migrated and in what order.
         */
        public void moveDescriptionsToLongDescription(BaseUpgradeTask task, ActiveObjectsUtilities utils) throws SQLException {
            moveDescriptionToLongDescription(AOWorkItem.class, task, utils);
            moveDescriptionToLongDescription(AOPlan.class, task, utils);
            moveDescriptionToLongDescription(AORelease.class, task, utils);
            moveDescriptionToLongDescription(AOStage.class, task, utils);
            moveDescriptionToLongDescription(AOSkill.class, task, utils);
            moveDescriptionToLongDescription(AOPerson.class, task, utils);
            moveDescriptionToLongDescription(AOTeam.class, task, utils);
        }

        public String getDescription() {
            return null;
        }

        /**
         * The WHERE clause limits the update to a non-null description, so a null description
         * never overwrites existing details.
         */
        private void moveDescriptionToLongDescription(final Class<?> describable,
                BaseUpgradeTask task, ActiveObjectsUtilities utils) throws SQLException {
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator) throws Exception {
                    generator.withTable(describable, "t")
                            .withTable(UpgradeSQL.class, "x")
                            .update().tableNoAlias("t").set().colNoAlias("t", "details").eq()
                                    .colNoAlias("x", "description").where().colNoAlias("x", "description")
                                    .isNotNull();
                }

            }, task.getOrCreateConnection(utils.getAccessor()));
        }
    }
}
