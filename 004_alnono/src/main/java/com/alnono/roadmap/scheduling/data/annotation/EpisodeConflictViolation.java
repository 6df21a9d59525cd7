/*
 * Violation tagged EpisodeConflict for a work item id; it stores nothing besides that id.
 */
package com.alnono.roadmap.scheduling.data.annotation;

public class EpisodeConflictViolation extends AbstractViolation {

  public EpisodeConflictViolation(String workItemId) {
    super(workItemId);
  }

  @Override
  public ViolationType getViolationType() {
    return ViolationType.EpisodeConflict;
  }

}
