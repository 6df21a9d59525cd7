/*
 * Pairs an item with the work slot its assignment restriction pins it to; its id and sort key come
 * from the item. tryCreateForItem returns absent when the restriction has no slot index. Otherwise
 * it takes the slot from the group of the restriction's first resource pool.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.SortableId;

import javax.annotation.concurrent.Immutable;

/**
 * A mapping of a processing item to a group slot.
 */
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

	@Override
	public String getId() {
		return item.getId();
	}

	@Override
	public String getSortKey() {
		return item.getSortKey();
	}

	IProcessingItem getItem() {
		return item;
	}

	static Optional<FixedSlotItemAssignmentProblem> tryCreateForItem(IProcessingItem item) {

		Optional<Integer> slotIndex = item.getAssignmentRestriction().getWorkSlotIndex();
		if (!slotIndex.isPresent()) {
			return Optional.absent();
		}
		// An empty pool collection makes next() throw NoSuchElementException.
		IWorkSlot slot = item.getAssignmentRestriction().getResourcePools().iterator().next().getResourceGroup().getWorkSlotWithIndex(slotIndex.get());

		return Optional.of(new FixedSlotItemAssignmentProblem(slot, item));
	}
}
