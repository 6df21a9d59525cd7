/*
 * Marks the item with the given ID as having reached the planning horizon; the violation carries
 * nothing but that ID.
 */
package com.alnono.roadmap.scheduling.data.problem;

/**
 * 
 * Planning horizon reached for this ID.
 *
 */
public class PlanningHorizonReachedViolation implements IScheduleViolation {
	 private final String id;
	 
	 public PlanningHorizonReachedViolation(String id) {
		this.id = id;
	}

	@Override
	public ViolationType getViolationType() {
		return ViolationType.PlanningHorizonReached;
	}

	@Override
	public String getId() {
		return id;
	}
}
