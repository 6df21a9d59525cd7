/*
 * Records, as a schedule warning, how much of an item's work demand was left unscheduled, or only
 * the item's id when no amount is known. An id-only instance keeps a null amount, which
 * getUnscheduledWorkAmount reports as absent; subclasses supply the warning type.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;

import javax.annotation.Nullable;

public abstract class BaseRemainingWorkItem implements IScheduleWarning {

    protected final String id;
    protected final Float unscheduledWorkAmount;

    BaseRemainingWorkItem(IItemAssignmentProblem assignmentProblem, @Nullable IUnstructuredItemSchedule schedule) {
        unscheduledWorkAmount = calculateOpenAmount(assignmentProblem, schedule);
        id = assignmentProblem.getId();
    }

    BaseRemainingWorkItem(String id) {
        Preconditions.checkNotNull(id, "id must not be null");
        this.unscheduledWorkAmount = null;
        this.id = id;
    }

    /**
     * Sums the positive type amounts of the item's work demand and subtracts the scheduled ones: a
     * demand of 10 with 4 scheduled gives 6, while a null schedule leaves all 10 open.
     */
    private static float calculateOpenAmount(IItemAssignmentProblem assignmentProblem,
            @Nullable IUnstructuredItemSchedule schedule) {
        float assignmentProblemWork = assignmentProblem.getProcessingItem().getWorkDemand().getPositiveTypeAmounts()
                .getValueSum();
        if (schedule != null) {
            float scheduledAmount =
                schedule.getAggregatedWorkPackage().getPositiveTypeAmounts().getValueSum();
            return assignmentProblemWork - scheduledAmount;
        }

        return assignmentProblemWork;
    }

    @Override
    public String getId() {
        return id;
    }

    public Optional<Float> getUnscheduledWorkAmount() {
        return Optional.fromNullable(unscheduledWorkAmount);
    }

}
