/*
 * Warning that an item reached the planning horizon, carrying that horizon together with the
 * unscheduled work data from BaseRemainingWorkItem. The static create methods mirror the
 * constructors: by id only, leaving the amount absent, or by assignment problem and schedule,
 * deriving the open amount.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;

import javax.annotation.Nullable;

public class PlanningHorizonReachedAnnotation extends BaseRemainingWorkItem {

	private final int planningHorizon;

	public PlanningHorizonReachedAnnotation(String id, int planningHorizon) {
		super(id);
		this.planningHorizon = planningHorizon;
	}

	public PlanningHorizonReachedAnnotation(IItemAssignmentProblem assignmentProblem,
			IUnstructuredItemSchedule schedule, int planningHorizon) {
		super(assignmentProblem, schedule);
		this.planningHorizon = planningHorizon;
	}

	@Override
	public WarningType getWarningType() {
		return WarningType.PlanningHorizonReached;
	}

	public static PlanningHorizonReachedAnnotation create(String itemId, int planningHorizon) {
		return new PlanningHorizonReachedAnnotation(itemId, planningHorizon);
	}

	public static PlanningHorizonReachedAnnotation create(IItemAssignmentProblem assignmentProblem,
			@Nullable IUnstructuredItemSchedule schedule, int planningHorizon) {
		return new PlanningHorizonReachedAnnotation(assignmentProblem, schedule, planningHorizon);
	}

	/**
	 * The horizon is stored as given and takes no part in the amount calculation.
	 */
	public int getPlanningHorizon() {
		return planningHorizon;
	}
}
