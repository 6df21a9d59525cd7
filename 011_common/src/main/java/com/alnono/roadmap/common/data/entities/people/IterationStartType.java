package com.alnono.roadmap.common.data.entities.people;

/**
 * Where a team's iterations start.
 */
public enum IterationStartType {
    OnMondays, Immediately
}
