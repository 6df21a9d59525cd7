package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.alnono.roadmap.common.scheduling.common.SchedulingFeatureSettings;

/**
 * The scheduling features of the plug-in, read once so they can be sent with a calculation.
 */
public class TransferableFeatureSettings implements SchedulingFeatureSettings {

    private boolean unlimitedPlanningHorizonEnabled;

    public TransferableFeatureSettings(SchedulingFeatureSettings features) {
        this.unlimitedPlanningHorizonEnabled = features.isUnlimitedPlanningHorizonEnabled();
    }

    @Override
    public boolean isUnlimitedPlanningHorizonEnabled() {
        return unlimitedPlanningHorizonEnabled;
    }
}
