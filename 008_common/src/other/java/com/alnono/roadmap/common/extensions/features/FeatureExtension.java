/*
 * Extends the scheduling feature settings with a flag that says whether local calculation is
 * enabled.
 */
package com.alnono.roadmap.common.extensions.features;

import com.alnono.roadmap.common.scheduling.common.SchedulingFeatureSettings;

public interface FeatureExtension extends SchedulingFeatureSettings {
    public boolean isLocalCalculationEnabled();
}
