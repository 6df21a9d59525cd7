/*
 * Keeps causal order between backlog items: an item gets a release time only once every direct
 * predecessor it still waits on has finished or been declared unschedulable. initialize derives
 * successor and open-predecessor maps from the dependency definition. It drops edges between
 * fixed-episode items that the release dependency definition reports as required, and seeds
 * release times for items with no open predecessors. Each finish or failure then passes a release
 * bound to the finished item's direct successors and releases any item whose last open predecessor
 * just closed. The instance is mutated in place and is not thread-safe.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.LogUtil;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * This class stores the causal part of the current scheduling state and keeps order between items due to (transitive)
 * dependencies between them.
 */
@NotThreadSafe
class CausalDependencyState implements ICausalDependencyState {

	private static final Log LOGGER = Log.with(CausalDependencyState.class);

	/**
	 * Item id to ids of items that wait on it; every backlog item has an entry, possibly empty.
	 */
	private final Map<String, Set<String>> directSuccessorMap;

	/**
	 * When set, successors may start when a predecessor starts instead of after it ends.
	 */
	private final boolean syncDependeeStartEnabled;

	/**
	 * Only released items appear here: no open predecessors and not yet finished.
	 * getCausalReleaseTime reports absent for every other item.
	 */
	private final Map<String, Integer> releaseTimes;

	/**
	 * Bound per item, seeded with the item's own release time and combined with each finished
	 * predecessor's release value; copied into releaseTimes when the item is released.
	 */
	private final Map<String, Integer> temporaryReleaseTimes;

	/**
	 * Item id to direct predecessors not yet finished; finished items lose their entry.
	 */
	private final Map<String, Set<String>> openPredecessorMap;

	private final IDependencyDefinition dependencyDefinition;

	private final Map<String, IProcessingItem> itemMap;

	CausalDependencyState(Map<String, Set<String>> directSuccessors, Map<String, Integer> releaseTimes,
	                      Map<String, Set<String>> openPredecessorMap, Map<String, Integer> temporaryReleaseTimes,
	                      IDependencyDefinition dependencyDefinition,
	                      Map<String, IProcessingItem> itemMap, boolean syncDependeeStartEnabled) {
		this.releaseTimes = releaseTimes;
		this.openPredecessorMap = openPredecessorMap;
		// Only the outer map is wrapped; the successor sets stay as given.
		this.directSuccessorMap = Collections.unmodifiableMap(directSuccessors);
		this.temporaryReleaseTimes = temporaryReleaseTimes;
		this.dependencyDefinition = dependencyDefinition;
		this.itemMap = itemMap;
		this.syncDependeeStartEnabled = syncDependeeStartEnabled;
	}

	@Override
	public void setFinishedItemWithSchedule(String itemId, IIntegerInterval interval) {
		updateState(itemId, calculateDependeeReleaseTime(interval));
	}

	/**
	 * Release for successors: interval [3, 7] gives 8, or 3 when dependee starts are synchronized.
	 */
	private int calculateDependeeReleaseTime(IIntegerInterval interval) {
		if (syncDependeeStartEnabled) {
			return interval.getStart();
		}
		return interval.getEnd() + 1;
	}

	@Override
	public void setUnschedulableItem(String depItemId) {
		// An unschedulable item passes release 0, so it no longer blocks its successors, which
		// keep their own bounds.
		updateState(depItemId, 0);
	}

	@Override
	public Optional<Integer> getCausalReleaseTime(String id) {
		Integer releaseTime = releaseTimes.get(id);
		LogUtil.debug(LOGGER, "causal release time of item %s: %s", id, releaseTime);
		return Optional.fromNullable(releaseTime);
	}

	@Override
	public void updateCausalReleaseTime(String id, int releaseTime) {
		// Overwrites without regard to predecessors, so this can move an already released item;
		// BacklogState uses it to push a split item past its partial schedule.
		releaseTimes.put(id, releaseTime);
	}

	@Override
	public Set<String> getOpenPredecessors(String id) {
		// Returns the live set, or null for finished or unknown ids.
		return openPredecessorMap.get(id);
	}

	@Override
	public Set<String> getTransitiveDependees(String itemId) {
		Set<IProcessingItem> dependees = dependencyDefinition.getTransitiveDependees(itemMap.get(itemId));
		// A null result from the definition is treated as having no dependees.
		if (dependees == null) {
			return Sets.newHashSet();
		} else {
			return RmIdentifiableUtils.getIds(dependees);
		}
	}

	private void updateState(String id, int successorRelease) {
		LogUtil.debug(LOGGER, "set item with id %s finished with end time: %s", id, successorRelease);
		// Closing removes the item from both per-item maps first, so it is neither offered again
		// nor released again by removeFromOpenPredecessors.
		releaseTimes.remove(id);
		openPredecessorMap.remove(id);
		// The id must belong to a backlog item; only those have an entry in directSuccessorMap.
		for (String successor : directSuccessorMap.get(id)) {
			Integer releaseTime = temporaryReleaseTimes.get(successor);
			int newReleaseTime = RmUtils.getOptionalMax(successorRelease, Optional.fromNullable(releaseTime));
			temporaryReleaseTimes.put(successor, newReleaseTime);
		}
		removeFromOpenPredecessors(id);
	}

	private void removeFromOpenPredecessors(String id) {
		// Scans all remaining items, not only direct successors; an item is released when its open
		// set becomes empty and takes its accumulated temporary release time.
		for (Map.Entry<String, Set<String>> predecessorEntry : openPredecessorMap.entrySet()) {
			Set<String> predecessors = predecessorEntry.getValue();
			predecessors.remove(id);
			String sucessorId = predecessorEntry.getKey();
			// The containsKey check keeps items already released, including those moved by
			// updateCausalReleaseTime, from being reset.
			if (predecessors.isEmpty() && !releaseTimes.containsKey(sucessorId)) {
				int releaseTime = temporaryReleaseTimes.get(sucessorId);
				releaseTimes.put(sucessorId, releaseTime);
				LogUtil.debug(LOGGER, "set release time of item %s: %s", sucessorId, releaseTime);
			}
		}
	}

	/**
	 * Initializes the causal state for the given backlog items and their dependencies.
	 */
	static CausalDependencyState initialize(IDependencyDefinition dependencyDefinition,
	                                        Set<IProcessingItem> backlogItems,
	                                        ReleaseDependencDefinition releaseDependencDefinition,
	                                        boolean syncDependeeStartEnabled) {
		Preconditions.checkNotNull(dependencyDefinition, "dependency definition must not be null");
		Preconditions.checkNotNull(backlogItems, "Set of backlog items must not be null");
		LogUtil.debugCollection(
				LOGGER, "initialize state\ndependency definition: %s\n" + "backlog items: %s", dependencyDefinition,
				backlogItems);
		// Both maps drop an edge between fixed-episode items when isFirstReleaseRequiredBySecond
		// holds for the dependent item's episode and the prerequisite's episode.
		Map<String, Set<String>> directSuccessors = createDirectSuccessorsMap(releaseDependencDefinition, backlogItems,
		                                                                      dependencyDefinition);
		Map<String, Set<String>> openPreds = createDirectOpenPredecessorMap(releaseDependencDefinition, backlogItems,
		                                                                    dependencyDefinition);
		// Items without open predecessors are released right away at their own release time.
		Map<String, Integer> orderedIds = createReleaseTimeMap(backlogItems, openPreds);
		Map<String, Integer> tempReleaseTimes = createTemporaryReleaseTimeMap(backlogItems);
		Map<String, IProcessingItem> itemMap = RmIdentifiableUtils.createIdMap(backlogItems);
		CausalDependencyState instance = new CausalDependencyState(directSuccessors, orderedIds, openPreds,
		                                                           tempReleaseTimes, dependencyDefinition, itemMap,
		                                                           syncDependeeStartEnabled);
		LogUtil.debug(LOGGER, "created instance: %s", instance);
		return instance;
	}

	private static Map<String, Integer> createTemporaryReleaseTimeMap(Set<IProcessingItem> backlogItems) {
		Map<String, Integer> tempReleaseTimes = Maps.newHashMap();
		for (IProcessingItem item : backlogItems) {
			tempReleaseTimes.put(item.getId(), item.getReleaseTime());
		}
		return tempReleaseTimes;
	}

	private static Map<String, Set<String>> createDirectSuccessorsMap(ReleaseDependencDefinition releaseDependencDefinition,
	                                                                  Set<IProcessingItem> backlogItems,
	                                                                  IDependencyDefinition dependencyDefinition) {
		Map<String, Set<String>> directSuccessorsMap = Maps.newHashMap();
		for (IProcessingItem backlogItem : backlogItems) {
			// Seeds an empty set so updateState can look up every backlog item.
			directSuccessorsMap.put(backlogItem.getId(), Sets.<String>newHashSet());
			String predecessorItemEpisodeId = backlogItem.getTemporalRestriction().getFixedEpisodeId().orNull();
			// Items without a fixed episode keep all direct dependees as successors; for a
			// fixed-episode item a dependee is kept only if
			// isFirstReleaseRequiredBySecond(dependee's episode, this item's episode) is false.
			if (predecessorItemEpisodeId == null) {
				Set<IProcessingItem> directPredecessors = dependencyDefinition.getDirectDependees(backlogItem);
				Set<String> predecessorIds = RmIdentifiableUtils.getIds(directPredecessors);
				directSuccessorsMap.put(backlogItem.getId(), predecessorIds);
			} else {
				Set<IProcessingItem> directSuccessors = dependencyDefinition.getDirectDependees(backlogItem);
				for (IProcessingItem succ : directSuccessors) {
					String succItemEpisodeId = succ.getTemporalRestriction().getFixedEpisodeId().or("");
					if (!releaseDependencDefinition
							.isFirstReleaseRequiredBySecond(succItemEpisodeId, predecessorItemEpisodeId)) {
						RmUtils.addToKeyedSets(directSuccessorsMap, backlogItem.getId(), succ.getId());
					}
				}
			}
		}
		return directSuccessorsMap;
	}

	private static Map<String, Integer> createReleaseTimeMap(Set<IProcessingItem> items,
	                                                         Map<String, Set<String>> openPreds) {
		Map<String, Integer> releaseTimeMap = Maps.newHashMap();
		for (IProcessingItem item : items) {
			// Relies on createDirectOpenPredecessorMap having put an entry for every item.
			if (openPreds.get(item.getId()).isEmpty()) {
				releaseTimeMap.put(item.getId(), item.getReleaseTime());
			}
		}
		return releaseTimeMap;
	}

	private static Map<String, Set<String>> createDirectOpenPredecessorMap(ReleaseDependencDefinition releaseDependencDefinition,
	                                                                       Set<IProcessingItem> backlogItems,
	                                                                       IDependencyDefinition dependencyDefinition) {
		Map<String, Set<String>> directPredecessorMap = Maps.newHashMap();
		for (IProcessingItem backlogItem : backlogItems) {
			directPredecessorMap.put(backlogItem.getId(), Sets.<String>newHashSet());
			// Without a fixed episode all direct prerequisites count; with one, a prerequisite is
			// skipped when isFirstReleaseRequiredBySecond(this item's episode, prerequisite's
			// episode) is true.
			String successorItemEpisodeId = backlogItem.getTemporalRestriction().getFixedEpisodeId().orNull();
			if (successorItemEpisodeId == null) {
				Set<IProcessingItem> directPredecessors = dependencyDefinition.getDirectPrerequisites(backlogItem);
				// A null or empty prerequisite set keeps the seeded empty set, so the item is
				// released at start.
				if (directPredecessors != null && !directPredecessors.isEmpty()) {
					Set<String> predecessorIds = RmIdentifiableUtils.getIds(directPredecessors);
					directPredecessorMap.put(backlogItem.getId(), predecessorIds);
				}
			} else {
				Set<IProcessingItem> directPredecessors = dependencyDefinition.getDirectPrerequisites(backlogItem);
				if (directPredecessors != null && !directPredecessors.isEmpty()) {
					for (IProcessingItem predItem : directPredecessors) {
						String predItemEpisodeId = predItem.getTemporalRestriction().getFixedEpisodeId().or("");
						if (!releaseDependencDefinition
								.isFirstReleaseRequiredBySecond(successorItemEpisodeId, predItemEpisodeId)) {
							RmUtils.addToKeyedSets(directPredecessorMap, backlogItem.getId(), predItem.getId());
						}
					}
				}
			}
		}
		return directPredecessorMap;
	}

}
