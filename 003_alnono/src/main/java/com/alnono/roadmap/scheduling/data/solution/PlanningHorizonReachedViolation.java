/*
 * Reports, as a remaining-work warning, that an item reached the planning horizon, keeping the
 * horizon value beside whatever the base class takes from an item id or from an assignment problem
 * and schedule.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;

import javax.annotation.Nullable;

public class PlanningHorizonReachedViolation extends BaseRemainingWorkItem {
    /**
     * The horizon value as given at construction; it is stored unchecked, with no range test.
     */
    private final int planningHorizon;

    public PlanningHorizonReachedViolation(String id, int planningHorizon) {
        super(id);
        this.planningHorizon = planningHorizon;
    }

    /**
     * Hands the problem and schedule to the base constructor unchanged; the factory below lets the
     * schedule be null.
     */
    public PlanningHorizonReachedViolation(IItemAssignmentProblem assignmentProblem, IUnstructuredItemSchedule schedule, int planningHorizon) {
        super(assignmentProblem, schedule);
        this.planningHorizon = planningHorizon;
    }

    /**
     * This category is the same for every instance, whichever constructor built it.
     */
    @Override
    public WarningType getWarningType() {
        return WarningType.PlanningHorizonReached;
    }

    /**
     * Both factories only forward to the matching constructor.
     */
    public static PlanningHorizonReachedViolation create(String itemId, int planningHorizon) {
        return new PlanningHorizonReachedViolation(itemId, planningHorizon);
    }

    public static PlanningHorizonReachedViolation create(IItemAssignmentProblem assignmentProblem,
            @Nullable IUnstructuredItemSchedule schedule, int planningHorizon) {
        return new PlanningHorizonReachedViolation(assignmentProblem, schedule, planningHorizon);
    }

    public int getPlanningHorizon() {
        return planningHorizon;
    }
}
