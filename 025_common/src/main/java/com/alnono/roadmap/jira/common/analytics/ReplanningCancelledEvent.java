/*
 * Holds a single boxed value, which may be null, set once and returned unchanged.
 */
package com.alnono.roadmap.jira.common.analytics;

/**
 * Analytics event: a replanning was cancelled.
 */
public class ReplanningCancelledEvent {

    private final Long deltaToToday;

    public ReplanningCancelledEvent(Long deltaToToday) {
        this.deltaToToday = deltaToToday;
    }

    public Long getDeltaToToday() {
        return deltaToToday;
    }
}
