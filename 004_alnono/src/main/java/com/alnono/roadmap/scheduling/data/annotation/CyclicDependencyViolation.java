/*
 * Violation tagged CyclicDependency for an item id; it carries no data beyond that id.
 */
package com.alnono.roadmap.scheduling.data.annotation;

public class CyclicDependencyViolation extends AbstractViolation {

  public CyclicDependencyViolation(String itemId) {
    super(itemId);
  }

  @Override
  public ViolationType getViolationType() {
    return ViolationType.CyclicDependency;
  }
}
