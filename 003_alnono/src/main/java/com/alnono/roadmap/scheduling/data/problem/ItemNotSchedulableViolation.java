/*
 * Reports the ItemNotSchedulable type for a work item ID; it implements the interface directly
 * rather than through the base class, so a null ID is stored as given.
 */
package com.alnono.roadmap.scheduling.data.problem;

public class ItemNotSchedulableViolation implements IScheduleViolation {

	private final String id;

	public ItemNotSchedulableViolation(String id) {
		this.id = id;
	}

	@Override
	public ViolationType getViolationType() {
		return ViolationType.ItemNotSchedulable;
	}

	@Override
	public String getId() {
		return id;
	}

}
