package com.alnono.roadmap.common.data.persistence.ao.entities.plans;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.entities.replanning.AOReplanning;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOPlanConfigurationImpl extends AOIdentifiableImpl {

    public AOPlanConfigurationImpl(AOPlanConfiguration data) {
        super(data);
    }

    /**
     * Any generic persistence access throws, so configurations are only reachable through custom
     * queries such as those in PlanConfigurationSQL.
     */
    @Override
    protected IEntityPersistence<AOReplanning> persistence() {
        throw new RuntimeException("Access plan configurations only via custom queries!");
    }
}
