package com.alnono.roadmap.common.scheduling.common;

/**
 * The features that change how a plan is scheduled.
 */
public interface SchedulingFeatureSettings {

    boolean isUnlimitedPlanningHorizonEnabled();
}
