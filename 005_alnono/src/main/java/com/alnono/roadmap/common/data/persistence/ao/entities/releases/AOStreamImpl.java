/*
 * Implementation class behind AOStream. It splits the stream's releases into regular releases and
 * a single "later" release, and sets the stream's plan parent. setPlan resolves the plan and
 * writes "plan-" plus its id as the order range identifier, in the same way as
 * AOReleaseImpl.setStream.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.releases;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

import java.util.List;

public class AOStreamImpl extends AOIdentifiableImpl {

    private final AOStream data;

    public AOStreamImpl(AOStream data) {
        super(data);
        this.data = data;
    }

    public List<IRelease> getReleases() {
        List<IRelease> retVal = Lists.newArrayList();
        for (IRelease release : data.getAOReleases()) {
            // A null later flag counts as false, so releases without the flag are returned here.
            if (release.getIsLaterRelease() == null || !release.getIsLaterRelease()) {
                retVal.add(release);
            }
        }
        return retVal;
    }

    /**
     * Returns the first release flagged as later, in array order, or null if there is none;
     * further flagged releases are reachable from neither method.
     */
    public IRelease getLaterRelease() {
        for (IRelease release : data.getAOReleases()) {
            if (release.getIsLaterRelease() != null && release.getIsLaterRelease()) {
                return release;
            }
        }
        return null;
    }

    public IPlan getPlan() {
        return data.getAOPlan();
    }

    /**
     * A null plan only clears the link; the order range identifier is left as it was.
     */
    public void setPlan(IPlan plan) {
        if (plan == null) {
            data.setAOPlan(null);
            return;
        }

        if (data.getAOPlan() == null || !data.getAOPlan().getId().equals(plan.getId())) {
            try {
                AOPlan dbPlan;
                if (plan instanceof AOPlan) {
                    dbPlan = (AOPlan) plan;
                } else {
                    dbPlan = (AOPlan) stored(AOPlan.class, plan.getId());
                }

                // For example plan id "3" gives "plan-3"; this is skipped when the same plan id is
                // already linked.
                data.setOrderRangeIdentifier("plan-" + dbPlan.getId());
                data.setAOPlan((dbPlan));
            } catch (Exception ex) {
                throw new RuntimeException("Failed to set plan parent for stream.", ex);
            }

        }
    }

    @Override
    protected IEntityPersistence persistence() {
        return null;
    }

}
