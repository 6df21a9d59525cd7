/*
 * Immutable holder of three strings set once in the constructor and returned unchanged by their
 * getters.
 */
package com.alnono.roadmap.jira.common.analytics;

/**
 * Analytics event: a plan was created.
 */
public class PlanCreationEvent {

    private final String planTemplate;
    private final String accessMode;
    private final String planningUnit;

    /**
     * All three parameters are String, so swapped arguments compile silently; keep this order.
     */
    public PlanCreationEvent(String planTemplate, String accessMode, String planningUnit) {
        this.planTemplate = planTemplate;
        this.accessMode = accessMode;
        this.planningUnit = planningUnit;
    }

    public String getPlanTemplate() {
        return planTemplate;
    }

    public String getAccessMode() {
        return accessMode;
    }

    public String getPlanningUnit() {
        return planningUnit;
    }
}
