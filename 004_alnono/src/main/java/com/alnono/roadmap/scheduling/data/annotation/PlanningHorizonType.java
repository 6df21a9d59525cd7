/*
 * Two horizon categories whose toString yields the lowercase code rather than the constant name.
 */
package com.alnono.roadmap.scheduling.data.annotation;

public enum PlanningHorizonType {
  SHORT("short"), LONG("long");

  private final String code;

  PlanningHorizonType(String code) {
    this.code = code;
  }

  @Override
  public String toString() {
    return code;
  }

}
