package com.alnono.roadmap.common.extensions.features;

import com.alnono.roadmap.common.scheduling.common.SchedulingFeatureSettings;

/**
 * Settings for optional roadmap features.
 */
public interface FeatureExtension extends SchedulingFeatureSettings {

    /**
     * @return True if local calculation is enabled.
     */
    boolean isLocalCalculationEnabled();

    /**
     * @return True if option to trigger automatic roadmap calculation should be available.
     */
    boolean isAutomaticCalculationOptionEnabled();

    /**
     * @return true if the feedback button is enabled.
     */
    boolean isFeedbackButtonEnabled();

    /**
     * @return true if option to enter server details in error message should be enabled.
     */
    boolean isErrorServerDetailsEnabled();

    /**
     * Returns true if inverted dependency creation is enabled; like the other flags here, it takes
     * no arguments and returns a plain boolean.
     */
    boolean isInvertedDependencyCreationEnabled();
}
