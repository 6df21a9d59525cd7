package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.plans.SchedulingConfig;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPlanConfigurationPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;

/**
 * Gives the default estimate of a work item: the value that becomes its original total estimate
 * when current estimates are frozen as originals and the item has no original total (see
 * PortfolioEstimatePersistence.copyCurrentToOriginalEstimates). A default estimate is a setting of
 * the plan configuration; the plan configuration of this version (SchedulingConfig,
 * IPlanConfiguration, AOPlanConfiguration) holds none, so no work item has a default estimate and
 * the originals are the copied current estimates alone.
 */
public class DefaultEstimateExtractor {

    public DefaultEstimateExtractor(PortfolioWorkItemPersistence workItemPersistence, PortfolioPlanPersistence planPersistence) {
    }

    public DefaultEstimateExtractor(PortfolioWorkItemPersistence workItemPersistence,
            PortfolioPlanConfigurationPersistence planConfigurationPersistence) {
    }

    public Optional<Double> defaultEstimateForWorkItem(String workItemId) {
        return Optional.absent();
    }

    public Optional<Double> defaultEstimateForWorkItem(IWorkItem workItem, SchedulingConfig planConfiguration) {
        return Optional.absent();
    }
}
