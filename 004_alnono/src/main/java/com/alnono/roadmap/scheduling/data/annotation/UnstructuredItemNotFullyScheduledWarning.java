/*
 * Warning tagged NotFullyScheduled that holds the open work amount as a primitive float, so unlike
 * AbstractRemainingWorkItemWarning the amount is always present. The create method computes that
 * amount and builds the warning under the assignment problem's id.
 */
package com.alnono.roadmap.scheduling.data.annotation;

import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public class UnstructuredItemNotFullyScheduledWarning extends AbstractWarning {

  private final float unscheduledWorkAmount;

  /**
   * Package-private, so code outside this package builds instances through create.
   */
  UnstructuredItemNotFullyScheduledWarning(String id, float unscheduledWorkAmount) {
    super(id);
    this.unscheduledWorkAmount = unscheduledWorkAmount;
  }

  public float getUnscheduledWorkAmount() {
    return unscheduledWorkAmount;
  }

  @Override
  public WarningType getWarningType() {
    return WarningType.NotFullyScheduled;
  }

  public static UnstructuredItemNotFullyScheduledWarning create(
      IItemAssignmentProblem assignmentProblem, @Nullable IUnstructuredItemSchedule schedule) {
    float openAmount = calculateOpenAmount(assignmentProblem, schedule);
    return new UnstructuredItemNotFullyScheduledWarning(assignmentProblem.getId(), openAmount);
  }

  /**
   * Subtracts the schedule's aggregated positive amounts from the item's positive demand. For
   * example, a demand of 8 with 5 scheduled returns 3, and with no schedule it returns 8.
   */
  private static float calculateOpenAmount(IItemAssignmentProblem assignmentProblem,
      @Nullable IUnstructuredItemSchedule schedule) {
    float assignmentProblemWork = assignmentProblem.getProcessingItem().getWorkDemand()
        .getPositiveTypeAmounts().getValueSum();
    if (schedule != null) {
      float scheduledAmount =
          schedule.getAggregatedWorkPackage().getPositiveTypeAmounts().getValueSum();
      return assignmentProblemWork - scheduledAmount;
    } else {
      return assignmentProblemWork;
    }
  }

}
