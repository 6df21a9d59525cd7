/*
 * Pairs a processing item with the work slot its assignment restriction fixes, taking the id and
 * sort key from the item.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.SortableId;

import javax.annotation.concurrent.Immutable;

@Immutable
class FixedSlotItemAssignmentProblem implements SortableId {

	private final IWorkSlot workSlot;
	private final IProcessingItem item;

	FixedSlotItemAssignmentProblem(IWorkSlot workSlot, IProcessingItem item) {
		this.workSlot = workSlot;
		this.item = item;
	}

	IWorkSlot getWorkSlot() {
		return workSlot;
	}

	public String getId() {
		return item.getId();
	}

	public String getSortKey() {
		return item.getSortKey();
	}

	IProcessingItem getItem() {
		return item;
	}

	/**
	 * Returns absent when the restriction names no slot index. Otherwise the slot comes from the
	 * group of the first resource pool only, and an empty pool collection makes iterator().next()
	 * throw NoSuchElementException.
	 */
	static Optional<FixedSlotItemAssignmentProblem> tryCreateForItem(IProcessingItem item) {
		Optional<Integer> slotIndex = item.getAssignmentRestriction().getWorkSlotIndex();
		if (!slotIndex.isPresent()) {
			return Optional.absent();
		}

		IWorkSlot slot = item.getAssignmentRestriction().getResourcePools().iterator().next().getResourceGroup()
				.getWorkSlotWithIndex(slotIndex.get());
		return Optional.of(new FixedSlotItemAssignmentProblem(slot, item));
	}

}
