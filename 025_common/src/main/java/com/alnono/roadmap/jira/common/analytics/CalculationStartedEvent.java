/*
 * Immutable holder of the three values given to its constructor, each read back unchanged by its
 * getter; nothing is checked, so any of them may be null.
 */
package com.alnono.roadmap.jira.common.analytics;

import com.alnono.roadmap.common.extensions.analytics.PlanProperties;

/**
 * Analytics event: a scheduling calculation was started.
 */
public class CalculationStartedEvent {

    /**
     * The same id field appears on the cancelled and finished events.
     */
    private final String calculationId;
    private final String schedulingMode;
    private final PlanProperties planProperties;

    public CalculationStartedEvent(String calculationId, String schedulingMode, PlanProperties planProperties) {
        this.calculationId = calculationId;
        this.schedulingMode = schedulingMode;
        this.planProperties = planProperties;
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
}
