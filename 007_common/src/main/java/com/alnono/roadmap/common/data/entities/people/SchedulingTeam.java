/*
 * Read-only scheduling settings of a team: planning mode, sprint length, velocity and its
 * adjustments, iteration start, plus its resources and sprints.
 */
package com.alnono.roadmap.common.data.entities.people;

import com.alnono.util.IIdentifiable;

import java.util.List;

import net.java.ao.schema.Ignore;

public interface SchedulingTeam extends IIdentifiable {
    PlanningMode getPlanningMode();

    Integer getWeeksPerSprint();

    Double getVelocity();

    Double getIncrementalAdjustment();

    Boolean getAutoAdjustToAbsences();

    /**
     * Ignore tells Active Objects not to map resources and sprints as columns.
     */
    @Ignore
    List<? extends SchedulingResource> getResources();

    @Ignore
    List<? extends SchedulingSprint> getSprints();

    IterationStartType getIterationStartType();

    /**
     * @return sort order. Ignored for database persistence.
     */
    @Ignore
    Long getSortOrder();
}
