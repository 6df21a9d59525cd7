/*
 * Boolean feature switches, grouped as generic, GUI-example and feature toggles, added on top of
 * the scheduling settings inherited from SchedulingFeatureSettings.
 */
package com.alnono.roadmap.common.extensions.features;

import com.alnono.roadmap.common.scheduling.common.SchedulingFeatureSettings;

public interface FeatureExtension extends SchedulingFeatureSettings {

    /* Generic */

    boolean isLocalCalculationEnabled();

    boolean isAutomaticCalculationOptionEnabled();

    boolean isFeedbackButtonEnabled();

    boolean isErrorServerDetailsEnabled();

    boolean isClientSideExceptionsBummerEnabled();

    boolean isInvertedDependencyCreationEnabled();

    /* Gui-Examples */

    boolean isTimeLineAnonymized();

    /* Features */

    boolean isBusinessValueColumnEnabled();

    boolean isLivePlanIntegrationEnabled();

    boolean isLoadingLimitsConfigurable();

}
