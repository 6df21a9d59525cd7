/*
 * Holds a single boxed value, which may be null, set once and returned unchanged.
 */
package com.alnono.roadmap.jira.common.analytics;

/**
 * Analytics event: a replanning was confirmed.
 */
public class ReplanningConfirmedEvent {

    private final Long deltaToToday;

    public ReplanningConfirmedEvent(Long deltaToToday) {
        this.deltaToToday = deltaToToday;
    }

    public Long getDeltaToToday() {
        return deltaToToday;
    }
}
