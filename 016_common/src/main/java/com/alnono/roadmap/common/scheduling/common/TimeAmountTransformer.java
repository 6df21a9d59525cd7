package com.alnono.roadmap.common.scheduling.common;

import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;

/**
 * Converts amounts of work between the scheduler's hours and a plan's planning unit.
 */
public interface TimeAmountTransformer {

    PlanningUnit getPlanningUnit();

    /**
     * Work given in hours, in the planning unit.
     */
    float getWorkInPlanningUnit(double hours);

    /**
     * Work given in the planning unit, in hours.
     */
    float getNormalizedWorkDemand(float value);
}
