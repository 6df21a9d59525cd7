/*
 * Warns that an item's work was not fully scheduled, carrying the item id and the amount still
 * open. create computes that amount from the item's positive work demand and the schedule's
 * aggregated work package.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public class UnstructuredItemNotFullyScheduledWarning implements IScheduleWarning {

	private final String id;
	private final float unscheduledWorkAmount;

	/**
	 * Only the id is checked. The amount is stored as given, so it can be zero or negative when
	 * more work was scheduled than demanded.
	 */
	UnstructuredItemNotFullyScheduledWarning(String id, float unscheduledWorkAmount) {
		Preconditions.checkNotNull(id, "id must not be null");
		this.id = id;
		this.unscheduledWorkAmount = unscheduledWorkAmount;
	}

	@Override
	public String getId() {
		return id;
	}

	public float getUnscheduledWorkAmount() {
		return unscheduledWorkAmount;
	}

	@Override
	public WarningType getWarningType() {
		return WarningType.NotFullyScheduled;
	}

	public static UnstructuredItemNotFullyScheduledWarning create(IItemAssignmentProblem assignmentProblem,
			@Nullable IUnstructuredItemSchedule schedule) {
		float openAmount = calculateOpenAmount(assignmentProblem, schedule);
		return new UnstructuredItemNotFullyScheduledWarning(assignmentProblem.getId(), openAmount);
	}

	private static float calculateOpenAmount(IItemAssignmentProblem assignmentProblem,
			@Nullable IUnstructuredItemSchedule schedule) {
		float assignmentProblemWork = assignmentProblem.getProcessingItem().getWorkDemand().getPositiveTypeAmounts()
				.getValueSum();
		// A null schedule counts as nothing scheduled. Otherwise the scheduled positive sum is
		// subtracted: for a demand of 10 plus 5 and 12 scheduled, the open amount is 3.
		if (schedule != null) {
			float scheduledAmount = schedule.getAggregatedWorkPackage().getPositiveTypeAmounts().getValueSum();
			return assignmentProblemWork - scheduledAmount;
		} else {
			return assignmentProblemWork;
		}
	}
}
