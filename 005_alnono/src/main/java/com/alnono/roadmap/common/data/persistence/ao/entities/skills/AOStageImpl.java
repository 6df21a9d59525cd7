/*
 * Wraps an AOStage entity to list its skills and to read and change the plan that owns it, keeping
 * the stage's order range identifier tied to that plan.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.skills;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.List;

public class AOStageImpl extends AOIdentifiableImpl {

    private final AOStage aoStage;

    public AOStageImpl(AOStage aoStage) {
        super(aoStage);
        this.aoStage = aoStage;
    }

    /**
     * Copies the entity's skills into a new ArrayList, so adding to or removing from the returned
     * list does not change the entity's own collection.
     */
    public List<ISkill> getSkills() {
        return Lists.newArrayList(aoStage.getAOSkills());
    }

    public IPlan getPlan() {
        return aoStage.getAOPlan();
    }

    /**
     * Works like AOSkillImpl.setStage one level up: null clears the plan, an AOPlan is used
     * directly, and any other IPlan is looked up by id. Before the plan link is set, the order
     * range identifier becomes "plan-" plus the plan id, for example "plan-7". Lookup or update
     * errors surface as a RuntimeException.
     */
    public void setPlan(IPlan plan) {
        if (plan == null) {
            aoStage.setAOPlan(null);
            return;
        }
        try {
            AOPlan dbPlan;
            if (plan instanceof AOPlan) {
                dbPlan = (AOPlan) plan;
            } else {
                dbPlan = (AOPlan) stored(AOPlan.class, plan.getId());
            }
            aoStage.setOrderRangeIdentifier("plan-" + dbPlan.getId());
            aoStage.setAOPlan(dbPlan);
        } catch (Exception ex) {
            throw new RuntimeException("Failed to set stage parent for stage", ex);
        }
    }

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }
}
