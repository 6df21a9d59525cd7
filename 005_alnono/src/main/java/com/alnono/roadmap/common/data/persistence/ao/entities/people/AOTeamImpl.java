/*
 * Wraps an AOTeam entity. It returns its extension links, resources and work items as new lists
 * and gets or sets its plan. setPlan clears the plan on null, uses an AOPlan argument directly,
 * and otherwise loads the stored plan by id. Before linking the plan, it stores "plan-" plus the
 * plan id as the order range identifier.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.List;

public class AOTeamImpl extends AOIdentifiableImpl {

    private final AOTeam data;

    public AOTeamImpl(AOTeam data) {
        super(data);
        this.data = data;
    }

    public List<IExtensionLink> getExtensionLinks() {
        return Lists.<IExtensionLink>newArrayList(data.getAOExtensionLinks());
    }

    public List<IResource> getResources() {
        return Lists.<IResource>newArrayList(data.getAOResources());
    }

    public List<IWorkItem> getWorkItems() {
        return Lists.<IWorkItem>newArrayList(data.getAOWorkItems());
    }

    public IPlan getPlan() {
        return data.getAOPlan();
    }

    public void setPlan(IPlan plan) {
        if (plan == null) {
            data.setAOPlan(null);
            return;
        }

        try {
            AOPlan dbPlan;
            if (plan instanceof AOPlan) {
                dbPlan = (AOPlan) plan;
            } else {
                dbPlan = (AOPlan) stored(AOPlan.class, plan.getId());
            }

            // For example, plan 12 gives "plan-12". Clearing the plan with null leaves the
            // previous identifier in place.
            data.setOrderRangeIdentifier("plan-" + dbPlan.getId());
            data.setAOPlan(dbPlan);
        } catch (Exception ex) {
            // Any failure while resolving or setting the plan is rethrown unchecked, with the
            // original exception as its cause.
            throw new RuntimeException("Failed to set team parent for team.", ex);
        }
    }

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }
}
