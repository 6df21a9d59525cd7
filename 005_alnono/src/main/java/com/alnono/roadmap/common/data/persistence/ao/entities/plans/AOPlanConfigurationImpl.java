/*
 * Implementation class that Active Objects delegates to for AOPlanConfiguration. It converts the
 * stored tracker type name into a TrackerType and rejects the generic persistence accessor.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.plans;

import com.alnono.roadmap.common.data.entities.plans.TrackerType;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanning;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOPlanConfigurationImpl extends AOIdentifiableImpl {

    private final AOPlanConfiguration data;

    public AOPlanConfigurationImpl(AOPlanConfiguration data) {
        super(data);
        this.data = data;
    }

    /**
     * A null column yields null directly, so TrackerType.fromString is only called with a stored
     * name.
     */
    public TrackerType getProgressTrackerType() {
        String type = data.getAOProgressTrackerType();
        return type != null ? TrackerType.fromString(type) : null;
    }

    @Override
    protected IEntityPersistence<AOReplanning> persistence() {
        throw new RuntimeException("Access plan configurations only via custom queries!");
    }
}
