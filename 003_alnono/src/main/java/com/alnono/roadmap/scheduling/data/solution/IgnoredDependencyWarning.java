/*
 * Warns that dependencies were ignored for a processing item. The warning's id is the item's id,
 * and two warnings are equal exactly when their items are equal, so a hash set collects at most
 * one such warning per item.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import javax.annotation.concurrent.Immutable;

@Immutable
public class IgnoredDependencyWarning implements IScheduleWarning {

	private final IProcessingItem processingItem;

	public IgnoredDependencyWarning(IProcessingItem processingItem) {
		Preconditions.checkNotNull(processingItem, "item must not be null");
		this.processingItem = processingItem;
	}

	public IProcessingItem getProcessingItem() {
		return processingItem;
	}

	@Override
	public String getId() {
		return processingItem.getId();
	}

	@Override
	public WarningType getWarningType() {
		return WarningType.DependenciesIgnored;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash depends only on the item, matching equals, so equal warnings land in the same
		// hash bucket.
		result = prime * result + ((processingItem == null) ? 0 : processingItem.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class comparison means an instance of a subclass never equals an instance of this
		// class.
		if (getClass() != obj.getClass())
			return false;
		IgnoredDependencyWarning other = (IgnoredDependencyWarning) obj;
		if (processingItem == null) {
			if (other.processingItem != null)
				return false;
		} else if (!processingItem.equals(other.processingItem))
			return false;
		return true;
	}

}
