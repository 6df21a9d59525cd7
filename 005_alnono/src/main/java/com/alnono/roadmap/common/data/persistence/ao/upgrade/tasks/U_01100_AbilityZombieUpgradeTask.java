/*
 * Data-model upgrade to version 1100 that deletes ability rows pointing at a skill or stage that
 * no longer exists. The same DELETE runs twice with a different target table and type string,
 * first for skills and then for stages, each on the upgrade task's connection.
 */
package com.alnono.roadmap.common.data.persistence.ao.upgrade.tasks;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOAbility;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.data.persistence.ao.upgrade.BaseUpgradeTask;

import java.sql.SQLException;

/**
 * Deletes abilities whose target skill or stage no longer exists.
 */
public class U_01100_AbilityZombieUpgradeTask extends BaseUpgradeTask {

    @Override
    protected int getDataModelVersion() {
        return 1100;
    }

    @Override
    protected void performUpgrade(ActiveObjectsUtilities utils, PersistenceIndex persistenceIndex) throws Exception {
        // Each pass only touches abilities whose targetType equals its string, so a skill ability
        // is never checked against the stage table. Example: an ability with targetType "skill"
        // and targetId 7 is deleted when no skill row has ID 7.
        new UpgradeSQL(utils).removeAbilityZombies(this, utils, AOSkill.class, "skill");
        new UpgradeSQL(utils).removeAbilityZombies(this, utils, AOStage.class, "stage");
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
         * NOT IN edge cases: if the target table is empty, every ability of that type is deleted.
         * An ability with a null targetId is kept, since the comparison is then unknown.
         */
        public void removeAbilityZombies(BaseUpgradeTask task, ActiveObjectsUtilities utils, Class<?> targetClazz,
                String targetType) throws SQLException {
            sql(new IUpdate() {
                @Override
                public void sql(AOQueryGenerator generator)
                        throws Exception {
                    generator.
                            withTable(AOAbility.class, "a").
                            withTable(targetClazz, "b").
                            deleteFrom().tableNoAlias("a").
                            where().colNoAlias("a", "targetType").eq().str(targetType).
                            and().colNoAlias("a", "targetId").raw("NOT IN (").
                            select().colIdNoAlias("b").from().tableNoAlias("b").raw(")");
                }
            }, task.getOrCreateConnection(utils.getAccessor()));
        }
    }
}
