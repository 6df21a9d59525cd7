/*
 * Holds a single boxed value, which may be null, set once and returned unchanged.
 */
package com.alnono.roadmap.jira.common.analytics;

/**
 * Analytics event: replanning was started.
 */
public class ReplanningInitiatedEvent {

    private final Long deltaToToday;

    public ReplanningInitiatedEvent(Long deltaToToday) {
        this.deltaToToday = deltaToToday;
    }

    public Long getDeltaToToday() {
        return deltaToToday;
    }
}
