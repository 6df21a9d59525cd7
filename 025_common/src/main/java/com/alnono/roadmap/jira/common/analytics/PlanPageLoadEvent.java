/*
 * Immutable holder of two values set once in the constructor and read back by their getters.
 */
package com.alnono.roadmap.jira.common.analytics;

/**
 * Analytics event: a plan page was opened.
 */
public class PlanPageLoadEvent {

    private final String accessMode;
    /**
     * A primitive, so unlike accessMode it can never be null.
     */
    private final boolean agileAvailable;

    public PlanPageLoadEvent(String accessMode, boolean agileAvailable) {
        this.accessMode = accessMode;
        this.agileAvailable = agileAvailable;
    }

    public String getAccessMode() {
        return accessMode;
    }

    public boolean isAgileAvailable() {
        return agileAvailable;
    }
}
