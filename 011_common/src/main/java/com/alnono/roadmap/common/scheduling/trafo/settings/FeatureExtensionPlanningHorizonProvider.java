/*
 * Supplies the planning horizon in days from a feature setting: 10000 days when the unlimited
 * horizon is enabled, otherwise the fixed five-year value.
 */
package com.alnono.roadmap.common.scheduling.trafo.settings;

import com.alnono.roadmap.common.scheduling.common.SchedulingFeatureSettings;

class FeatureExtensionPlanningHorizonProvider implements PlanningHorizonProvider {

    /**
     * 5 * 365 gives 1825 days; leap days are not counted.
     */
    static final int PLANNING_HORIZON = 5 * 365; // 5 years

    private final SchedulingFeatureSettings featureExtension;

    FeatureExtensionPlanningHorizonProvider(SchedulingFeatureSettings featureExtension) {
        this.featureExtension = featureExtension;
    }

    @Override
    public int getPlanningHorizonInDays() {
        if (featureExtension.isUnlimitedPlanningHorizonEnabled()) {
            return 10000;
        } else {
            return PLANNING_HORIZON;
        }
    }

}
