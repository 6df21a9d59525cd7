/*
 * Immutable holder of the values given to its constructor, read back unchanged through matching
 * getters; no value is checked, so each may be null.
 */
package com.alnono.roadmap.jira.common.analytics;

import com.alnono.roadmap.common.extensions.analytics.PlanProperties;

/**
 * Analytics event: a scheduling calculation finished.
 */
public class CalculationFinishedEvent {

    private final String calculationId;
    private final String schedulingMode;
    private final PlanProperties planProperties;
    /**
     * The three measurements are boxed, so an unknown one can be passed as null rather than 0.
     */
    private final Long planLength;
    private final Long calculationTime;
    private final Long numberResultEntries;

    /**
     * The last three parameters are all Long, so swapped arguments still compile; keep callers in
     * this exact order.
     */
    public CalculationFinishedEvent(String calculationId, String schedulingMode, PlanProperties planProperties,
                                    Long planLength, Long calculationTime, Long numberResultEntries) {
        this.calculationId = calculationId;
        this.schedulingMode = schedulingMode;
        this.planProperties = planProperties;
        this.planLength = planLength;
        this.calculationTime = calculationTime;
        this.numberResultEntries = numberResultEntries;
    }

    public String getCalculationId() {
        return calculationId;
    }

    public String getSchedulingMode() {
        return schedulingMode;
    }

    public PlanProperties getPlanProperties() {
        return planProperties;
    }

    public Long getPlanLength() {
        return planLength;
    }

    public Long getCalculationTime() {
        return calculationTime;
    }

    public Long getNumberResultEntries() {
        return numberResultEntries;
    }
}
