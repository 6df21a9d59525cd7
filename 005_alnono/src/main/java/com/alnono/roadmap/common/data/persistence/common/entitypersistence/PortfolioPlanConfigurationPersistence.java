package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfiguration;

/**
 * Stores and reads the configuration rows of plans.
 */
public interface PortfolioPlanConfigurationPersistence extends IPlanConfigurationPersistence {
}
