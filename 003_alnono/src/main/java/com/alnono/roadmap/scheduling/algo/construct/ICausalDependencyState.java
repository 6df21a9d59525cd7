package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.alnono.util.function.IIntegerInterval;

import java.util.Set;

/**
 * Keeps track of the causal state of all items, i.e. their release times, open predecessors and dependees.
 */
interface ICausalDependencyState {

	/**
	 * Gets the causal release time of an item (which is the maximum end time of all its predecessors).
	 */
	Optional<Integer> getCausalReleaseTime(String itemKey);

	/**
	 * Gets all open predecessors of an item (no transitivity).
	 */
	Set<String> getOpenPredecessors(String itemKey);

	/**
	 * Updates the causal release time of an item, if current maximum release time is lower.
	 */
	void updateCausalReleaseTime(String itemKey, int endTime);

	/**
	 * Gets all transitive dependees / successors of an item.
	 */
	Set<String> getTransitiveDependees(String itemKey);

	/**
	 * Marks an item as unschedulable.
	 */
	void setUnschedulableItem(String itemKey);

	/**
	 * Marks an item as finished and provides its final planned time frame.
	 */
	void setFinishedItemWithSchedule(String itemKey, IIntegerInterval plannedTime);
}
