/*
 * Violation tagged ItemNotSchedulable that implements the interface directly, so unlike the
 * AbstractViolation subclasses its id is not checked for null.
 */
package com.alnono.roadmap.scheduling.data.annotation;

public class ItemNotSchedulableViolation implements IScheduleViolation {

  private final String id;

  public ItemNotSchedulableViolation(String id) {
    this.id = id;
  }

  @Override
  public ViolationType getViolationType() {
    return ViolationType.ItemNotSchedulable;
  }

  @Override
  public String getId() {
    return id;
  }
}
