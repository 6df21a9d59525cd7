/*
 * Receives three analytics events for a scheduling calculation; in each, the calculation id,
 * scheduling mode and plan properties identify the run.
 */
package com.alnono.roadmap.common.extensions.analytics;

/**
 * Receives the analytics events of scheduling calculations.
 */
public interface CalculationAnalytics {

    void publishCalculationStarted(String calculationId, String schedulingMode, PlanProperties planProperties);

    void publishCalculationCancelled(String calculationId, String schedulingMode, PlanProperties planProperties);

    /**
     * Only the finished event carries result figures: plan length, calculation time and number of
     * result entries, as boxed Longs.
     */
    void publishCalculationFinished(String calculationId, String schedulingMode, PlanProperties planProperties, Long planLength, Long calculationTime, Long numberResultEntries);
}
