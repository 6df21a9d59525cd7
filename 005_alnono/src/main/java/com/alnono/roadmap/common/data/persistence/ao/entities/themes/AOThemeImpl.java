/*
 * Wraps an AOTheme record and presents its plan link as an IPlan. setPlan accepts any IPlan,
 * swapping in the stored AOPlan with the same id when the argument is not already an AOPlan, and
 * writes an order range identifier alongside the link.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.themes;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOThemeImpl extends AOIdentifiableImpl {

    private final AOTheme aoTheme;

    public AOThemeImpl(AOTheme aoTheme) {
        super(aoTheme);
        this.aoTheme = aoTheme;
    }


    public IPlan getPlan() {
        return aoTheme.getAOPlan();
    }

    public void setPlan(IPlan plan) {
        if (plan == null) {
            aoTheme.setAOPlan(null);
        } else {
            try {
                AOPlan dbPlan;
                if (plan instanceof AOPlan)
                    dbPlan = (AOPlan) plan;
                else
                    dbPlan = (AOPlan) stored(AOPlan.class, plan.getId());
                // The identifier is "plan-" followed by the plan id, so plan 42 yields "plan-42".
                aoTheme.setOrderRangeIdentifier("plan-" + dbPlan.getId());
                aoTheme.setAOPlan(dbPlan);
            } catch (Exception ex) {
                // Failures during the lookup or the writes surface as unchecked exceptions, with
                // the original exception kept as the cause.
                throw new RuntimeException("Failed to set stage parent for stage", ex);
            }
        }
    }

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }
}
