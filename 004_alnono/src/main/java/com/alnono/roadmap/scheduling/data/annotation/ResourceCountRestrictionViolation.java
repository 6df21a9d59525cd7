/*
 * Violation tagged TooRestrictiveMaxResourcePerStageLimit for a work item id; it holds no data
 * beyond the id that AbstractViolation checks.
 */
package com.alnono.roadmap.scheduling.data.annotation;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ResourceCountRestrictionViolation extends AbstractViolation {

  public ResourceCountRestrictionViolation(String workItemId) {
    super(workItemId);
  }

  @Override
  public ViolationType getViolationType() {
    return ViolationType.TooRestrictiveMaxResourcePerStageLimit;
  }

}
