/*
 * Holds the work item id for violation subclasses and rejects null at construction, so getId never
 * returns null.
 */
package com.alnono.roadmap.scheduling.data.annotation;

import com.google.common.base.Preconditions;

public abstract class AbstractViolation implements IScheduleViolation {

  private final String workItemId;

  AbstractViolation(String workItemId) {
    Preconditions.checkNotNull(workItemId, "id must not be null");
    this.workItemId = workItemId;
  }

  @Override
  public String getId() {
    return workItemId;
  }

}
