/*
 * Wraps an AOSkill entity to read and change the stage it belongs to, keeping the skill's order
 * range identifier tied to that stage.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.skills;

import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOSkillImpl extends AOIdentifiableImpl {

    private AOSkill aoSkill;

    public AOSkillImpl(AOSkill aoSkill) {
        super(aoSkill);
        this.aoSkill = aoSkill;
    }

    public IStage getStage() {
        return aoSkill.getAOStage();
    }

    /**
     * A null stage clears the link. Otherwise, a stage that is already an AOStage is used as is,
     * and any other IStage is loaded by id through stored(...). Before the link is set, the order
     * range identifier becomes "stage-" plus the stage id, so stage 42 gives "stage-42". Any
     * failure is rethrown as a RuntimeException.
     */
    public void setStage(IStage stage) {
        if (stage == null) {
            aoSkill.setAOStage(null);
            return;
        }
        try {
            AOStage dbStage;
            if (stage instanceof AOStage) {
                dbStage = (AOStage) stage;
            } else {
                dbStage = (AOStage) stored(AOStage.class, stage.getId());
            }
            aoSkill.setOrderRangeIdentifier("stage-" + dbStage.getId());
            aoSkill.setAOStage(dbStage);
        } catch (Exception ex) {
            throw new RuntimeException("Failed to set stage parent for skill", ex);
        }
    }

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }
}
