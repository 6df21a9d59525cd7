/*
 * Binds the generic entity persistence to the AOPlanConfiguration entity type without adding
 * members.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfiguration;

public interface IPlanConfigurationPersistence extends IEntityPersistence<AOPlanConfiguration>
{
    
}
