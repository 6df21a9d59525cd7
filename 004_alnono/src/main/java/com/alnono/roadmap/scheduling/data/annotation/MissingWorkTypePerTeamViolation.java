/*
 * Violation for one item that records a map of missing types and the set of resource ids involved.
 * Both are required to be non-null and are stored and returned as passed, without copying, so any
 * later change made by the caller shows through the getters.
 */
package com.alnono.roadmap.scheduling.data.annotation;

import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class MissingWorkTypePerTeamViolation extends AbstractViolation {

  private final Map<String, Set<String>> missingTypeMap;
  private final Set<String> resourceIds;

  public MissingWorkTypePerTeamViolation(String itemId,
      Map<String, Set<String>> missingResourceTypeMap, Set<String> resourceIds) {
    super(itemId);
    this.resourceIds = Preconditions.checkNotNull(resourceIds, "resourceIds must not be null");
    this.missingTypeMap = Preconditions.checkNotNull(missingResourceTypeMap,
        "missing resource type map must not be null");
  }

  @Override
  public ViolationType getViolationType() {
    return ViolationType.MissingTeamSkills;
  }

  public Map<String, Set<String>> getMissingTypeMap() {
    return missingTypeMap;
  }

  public Set<String> getResourceIds() {
    return resourceIds;
  }

}
