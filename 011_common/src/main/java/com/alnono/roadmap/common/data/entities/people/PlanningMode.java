package com.alnono.roadmap.common.data.entities.people;

/**
 * How a team plans its work.
 */
public enum PlanningMode {
    Scrum, Kanban
}
