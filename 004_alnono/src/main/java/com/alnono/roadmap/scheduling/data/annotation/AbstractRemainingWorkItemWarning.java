/*
 * Base for warnings that also report how much of an item's work is still open, computed once in
 * the constructor from the item's positive work demand minus what the schedule covers. The id-only
 * constructor stores no amount, and getUnscheduledWorkAmount then returns an absent Optional.
 */
package com.alnono.roadmap.scheduling.data.annotation;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;

import javax.annotation.Nullable;

public abstract class AbstractRemainingWorkItemWarning extends AbstractWarning {

  /**
   * Null only when the instance was built from a bare id.
   */
  protected final Float unscheduledWorkAmount;

  AbstractRemainingWorkItemWarning(IItemAssignmentProblem assignmentProblem,
      @Nullable IUnstructuredItemSchedule schedule) {
    super(assignmentProblem.getId());
    unscheduledWorkAmount = calculateOpenAmount(assignmentProblem, schedule);
  }

  AbstractRemainingWorkItemWarning(String id) {
    super(id);
    unscheduledWorkAmount = null;
  }

  /**
   * A demand summing to 10 with 4 scheduled gives 6, and a null schedule gives the full 10.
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

  public Optional<Float> getUnscheduledWorkAmount() {
    return Optional.fromNullable(unscheduledWorkAmount);
  }
}
