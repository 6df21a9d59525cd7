/*
 * Violation tagged DependencyViolates for an item id, holding nothing beyond that id.
 */
package com.alnono.roadmap.scheduling.data.annotation;

public class DependencyViolation extends AbstractViolation {

  public DependencyViolation(String itemId) {
    super(itemId);
  }

  @Override
  public ViolationType getViolationType() {
    return ViolationType.DependencyViolates;
  }

}
