/*
 * Warning tagged DependenciesIgnored for a processing item, whose id becomes the warning id.
 * Equality and hashing depend only on that item.
 */
package com.alnono.roadmap.scheduling.data.annotation;

import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import javax.annotation.concurrent.Immutable;

@Immutable
public class IgnoredDependencyWarning extends AbstractWarning {

  private final IProcessingItem processingItem;

  public IgnoredDependencyWarning(IProcessingItem processingItem) {
    super(processingItem.getId());
    this.processingItem = processingItem;
  }

  public IProcessingItem getProcessingItem() {
    return processingItem;
  }

  @Override
  public WarningType getWarningType() {
    return WarningType.DependenciesIgnored;
  }

  /**
   * Warnings for equal items get equal hashes and compare equal, so a hash set such as the one in
   * AnnotatedResult.Builder keeps one per item.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((processingItem == null) ? 0 : processingItem.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Comparing exact classes instead of using instanceof keeps equals symmetric if a subclass is
    // ever compared.
    if (getClass() != obj.getClass()) {
      return false;
    }
    IgnoredDependencyWarning other = (IgnoredDependencyWarning) obj;
    if (processingItem == null) {
      if (other.processingItem != null) {
        return false;
      }
    } else if (!processingItem.equals(other.processingItem)) {
      return false;
    }
    return true;
  }

}
