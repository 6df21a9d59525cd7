package com.alnono.roadmap.scheduling.data.annotation;

/**
 * Each constant carries a short code that toString returns.
 */
public enum WarningType {
  /**
   * The dependencies of an item need to be ignored in order to find a schedule for the item.
   */
  DependenciesIgnored("dependencies-ignored"),
  /**
   * The item is not fully scheduled (at least one planable resource demand remains unplanned).
   */
  NotFullyScheduled("not-fully-scheduled"),
  /**
   * The work slot for an item is exceeded.
   */
  WorkSlotExceeded("sprint-exceeded"),
  /**
   * The planning horizon used to plan the run was reached by at least one resource demand.
   */
  PlanningHorizonReached("horizon-reached"),
  /**
   * The planned end date does not match the release date
   */
  ReleaseShift("release-shifted"),

  /**
   * The earliest start property of an item is ignored
   */
  EarliestStartIgnored("earliest-start-ignored"),

  /**
   * Overbooked sprint
   */
  Overbooked("overbooked");

  private final String code;

  private WarningType(String code) {
    this.code = code;
  }

  /**
   * The code can differ from the name, e.g. "sprint-exceeded" for WorkSlotExceeded, so valueOf
   * needs name() rather than toString().
   */
  @Override
  public String toString() {
    return code;
  }

}
