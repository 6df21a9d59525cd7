/*
 * Violation listing the work types that an item's resources lack. The types are reduced to their
 * ids at construction, so the violation keeps strings rather than resource type objects.
 */
package com.alnono.roadmap.scheduling.data.annotation;

import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class MissingWorkTypeViolation extends AbstractViolation {

  private final Set<String> missingWorkTypes;

  public MissingWorkTypeViolation(String workItemId, Set<IResourceType> missingWorkTypes) {
    super(workItemId);
    // The result of getIds is what getMissingWorkTypes returns.
    this.missingWorkTypes = RmIdentifiableUtils.getIds(missingWorkTypes);
  }

  @Override
  public ViolationType getViolationType() {
    return ViolationType.MissingWorkType;
  }

  public Set<String> getMissingWorkTypes() {
    return missingWorkTypes;
  }
}
