/*
 * Warning tagged PlanningHorizonReached that carries the horizon value and, when built from an
 * assignment problem, the remaining work amount computed by the superclass. The static create
 * methods mirror the two constructors, and the id-only form leaves the amount absent.
 */
package com.alnono.roadmap.scheduling.data.annotation;

import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;

import javax.annotation.Nullable;

public class PlanningHorizonReachedWarning extends AbstractRemainingWorkItemWarning {

  private final int planningHorizon;

  public PlanningHorizonReachedWarning(String id, int planningHorizon) {
    super(id);
    this.planningHorizon = planningHorizon;
  }

  /**
   * The schedule may be null when called through create, and the superclass then counts the whole
   * demand as open.
   */
  public PlanningHorizonReachedWarning(IItemAssignmentProblem assignmentProblem,
      IUnstructuredItemSchedule schedule, int planningHorizon) {
    super(assignmentProblem, schedule);
    this.planningHorizon = planningHorizon;
  }

  @Override
  public WarningType getWarningType() {
    return WarningType.PlanningHorizonReached;
  }

  public PlanningHorizonType getPlanningHorizonType() {
    // Only exactly 30 * 365 = 10950 counts as LONG; any other value, larger or smaller, is SHORT.
    if (planningHorizon == 30 * 365) {
      return PlanningHorizonType.LONG;
    }
    return PlanningHorizonType.SHORT;
  }

  public int getPlanningHorizon() {
    return planningHorizon;
  }

  public static PlanningHorizonReachedWarning create(String itemId, int planningHorizon) {
    return new PlanningHorizonReachedWarning(itemId, planningHorizon);
  }

  public static PlanningHorizonReachedWarning create(IItemAssignmentProblem assignmentProblem,
      @Nullable IUnstructuredItemSchedule schedule, int planningHorizon) {
    return new PlanningHorizonReachedWarning(assignmentProblem, schedule, planningHorizon);
  }
}
