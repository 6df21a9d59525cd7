/*
 * Tracks which backlog items are still open while a constructive scheduler runs, and hands out one
 * item assignment problem at a time. BacklogState.initialize builds a causal state (release times
 * driven by predecessors), a temporal state (progress per episode) and the strict-phase id set.
 * The caller then alternates tryGetNextProblem with addResult, addSchedulingException or
 * addFixedSlotItemSolutions. Each reported result shrinks the open item list, the strict-phase set
 * and the item's list of candidate episodes. It also forwards finish times to both dependency
 * states, so later problems see updated release times.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotItemsSolution;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotsAssignmentSolution;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.MutableAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IUnstructuredItem;
import com.alnono.roadmap.scheduling.data.work.ProcessingItemType;
import com.alnono.roadmap.scheduling.data.work.UnstructuredItem;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmIdentifiableUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

class BacklogState implements IBacklogState {

	/**
	 * Passed unchanged into every ItemAssignmentProblem that tryGetNextProblem creates.
	 */
	private final int planningHorizon;

	private final ICausalDependencyState causalDependencyState;

	private final ITemporalDependencyState temporalDependencyState;

	/**
	 * Items in backlog order; tryGetNextProblem scans it front to back, so earlier items are
	 * offered first, and a split unstructured item is put back at its old index to keep that
	 * place.
	 */
	private final List<IProcessingItem> openBacklogItems;

	/**
	 * Ids of items pinned to a single episode that is not a later release, plus their transitive
	 * prerequisites; while non-empty, only these items are offered. The set passed in is mutated,
	 * not copied.
	 */
	private final Set<String> openStrictPhaseIds;

	/**
	 * Candidate episodes per item id, head first; the head is the episode the next problem uses
	 * and is removed on every reported result, success or failure. The lists are mutated in place.
	 */
	private final Map<String, List<IEpisode>> itemIdToOpenEpisodes;

	/**
	 * Remaining work per unstructured item id, starting at the item's full work demand and reduced
	 * by each partial schedule.
	 */
	private final Map<String, MutableAggregatedWorkPackage> openUnstructuredWork;

	/**
	 * Ids of unstructured items that were scheduled only in part and re-queued with their
	 * remaining work.
	 */
	private final Set<String> splitUnstructuredItemIds = Sets.newHashSet();

	BacklogState(ICausalDependencyState causalDependencyState, ITemporalDependencyState temporalDependencyState,
	             IBacklog backlog, Set<String> openStrictPhaseIds, int planningHorizon,
	             Map<String, List<IEpisode>> itemIdToOpenEpisode) {
		this.causalDependencyState = causalDependencyState;
		this.temporalDependencyState = temporalDependencyState;
		// Copying keeps removals made here from touching the backlog's own list.
		this.openBacklogItems = Lists.newArrayList(backlog.getProcessingItems());
		this.openStrictPhaseIds = openStrictPhaseIds;
		this.itemIdToOpenEpisodes = itemIdToOpenEpisode;
		this.planningHorizon = planningHorizon;
		this.openUnstructuredWork = getMutableWorkPackages(backlog.getUnstructuredItems());
	}

	private static Map<String, MutableAggregatedWorkPackage> getMutableWorkPackages(List<IUnstructuredItem> unstructuredItems) {
		Map<String, MutableAggregatedWorkPackage> packageMap = Maps.newHashMap();
		for (IUnstructuredItem item : unstructuredItems) {
			packageMap.put(item.getId(), MutableAggregatedWorkPackage.createInstance(item.getWorkDemand()));
		}
		return packageMap;
	}

	@Override
	public Optional<Integer> getEpisodeStartTime(String episodeId) {
		return temporalDependencyState.getEpisodeState(episodeId).getStartTime();
	}

	@Override
	public List<IEpisode> getPossibleEpisodesForItem(String itemId) {
		// Returns the live list, so callers see the head removed after each result; null for an id
		// absent from the map.
		return itemIdToOpenEpisodes.get(itemId);
	}

	@Override
	/**
	 * Returns an assignment problem for the next available item
	 */
	public Optional<IItemAssignmentProblem> tryGetNextProblem() {
		// Returns the first open item, in list order, that passes the filters below and for which
		// ItemAssignmentProblem.tryCreateInstance yields a problem; absent when no item does.
		for (IProcessingItem item : openBacklogItems) {
			String itemId = item.getId();
			// Strict-phase items go first: while any strict id is open, every other item is
			// skipped.
			if (!openStrictPhaseIds.isEmpty() && !openStrictPhaseIds.contains(itemId)) {
				continue;
			}
			Optional<Integer> causalReleaseTime = causalDependencyState.getCausalReleaseTime(itemId);
			// No causal release time means some predecessor of the item is still open.
			if (!causalReleaseTime.isPresent()) {
				continue;
			}
			// Only the head episode is tried, and the item must have at least one open episode
			// left; later episodes are reached by reporting a result for this one, which drops the
			// head.
			IEpisode episode = itemIdToOpenEpisodes.get(itemId).get(0);
			IEpisodeState episodeState = temporalDependencyState.getEpisodeState(episode.getId());
			// Enforced when the head episode is the item's only remaining candidate, leaving no
			// further episode to fall back on.
			boolean isEnforced = isEnforced(itemId);
			Optional<IItemAssignmentProblem> problem = ItemAssignmentProblem
					.tryCreateInstance(item, episodeState, causalReleaseTime.get(), isEnforced, planningHorizon);
			if (problem.isPresent()) {
				return problem;
			}
		}
		return Optional.absent();
	}

	@Override
	public void addResult(String itemId, String episodeId, @Nullable IActivitySetSchedule schedule) {
		// A null schedule marks the head episode failed and leaves the item open for its next
		// episode.
		if (detectAndHandleSchedulingFail(schedule, itemId, episodeId)) {
			return;
		}
		// Success closes the item: it leaves the strict phase and the open list, its successors
		// get release times from the schedule interval, and the episode records its end time.
		openStrictPhaseIds.remove(itemId);
		// Removal uses the schedule's activity set object, so it only takes effect if that object
		// equals the open item.
		openBacklogItems.remove(schedule.getActivitySet());
		// The causal state is keyed by the schedule's id here, not by itemId.
		causalDependencyState.setFinishedItemWithSchedule(schedule.getId(), schedule);
		temporalDependencyState.setFinishedItemWithId(itemId, episodeId, schedule.getEnd());
	}

	@Override
	public void addResult(String itemId, String episodeId, @Nullable IUnstructuredItemSchedule schedule) {
		if (detectAndHandleSchedulingFail(schedule, itemId, episodeId)) {
			return;
		}

		// For a partial schedule the item is re-queued with its remaining work and its causal
		// release time moves to one past the schedule end (end 9 gives 10); it stays in the strict
		// phase and unfinished in both states.
		Optional<IUnstructuredItem> updatedItem = updateUnstructuredItem(schedule);
		if (updatedItem.isPresent()) {
			causalDependencyState.updateCausalReleaseTime(itemId, schedule.getEnd() + 1);
			return;
		}
		// Reached when no work remains, the schedule marks the item completed, or the item was not
		// open; in each case it is closed like an activity set.
		openStrictPhaseIds.remove(itemId);
		causalDependencyState.setFinishedItemWithSchedule(schedule.getId(), schedule);
		temporalDependencyState.setFinishedItemWithId(itemId, episodeId, schedule.getEnd());
	}

	@Override
	public Set<String> addSchedulingException(String itemId, String episodeId) {
		// Gives up on the item and on everything that transitively depends on it. Each is marked
		// unschedulable, which passes release 0 to its successors, is closed at time 0 in its
		// episode and is dropped from the open list and strict phase. Returns all transitive
		// dependee ids, including ones no longer open.
		causalDependencyState.setUnschedulableItem(itemId);
		temporalDependencyState.setFinishedItemWithId(itemId, episodeId, 0);
		// The item must still be open, since the Optional is read without a check.
		openBacklogItems
				.remove(RmIdentifiableUtils.tryFindElementWithId(itemId, Sets.newHashSet(openBacklogItems)).get());
		openStrictPhaseIds.remove(itemId);
		Set<String> dependeeIds = causalDependencyState.getTransitiveDependees(itemId);
		// Collected and removed after the loop, because removing from openBacklogItems while
		// iterating over it would throw a ConcurrentModificationException.
		Set<IProcessingItem> dependees = Sets.newHashSet();
		for (IProcessingItem item : openBacklogItems) {
			String depItemId = item.getId();
			if (dependeeIds.contains(depItemId)) {
				causalDependencyState.setUnschedulableItem(depItemId);
				// Only dependees with a fixed episode are closed in the temporal state; the failed
				// item itself is closed with the caller's episodeId.
				if (item.getTemporalRestriction().getFixedEpisodeId().isPresent()) {
					temporalDependencyState.setFinishedItemWithId(depItemId, item.getTemporalRestriction()
					                                                             .getFixedEpisodeId().get(), 0);
				}
				dependees.add(
						RmIdentifiableUtils.tryFindElementWithId(depItemId, Sets.newHashSet(openBacklogItems)).get());
			}
		}
		openBacklogItems.removeAll(dependees);
		openStrictPhaseIds.removeAll(dependeeIds);
		return dependeeIds;
	}

	@Override
	public void addFixedSlotItemSolutions(FixedSlotsAssignmentSolution slotsAssignmentSolution) {
		// Closes every item placed by the fixed-slot solution; items in one slot share that slot's
		// interval, so their successors get the same release time.
		Set<FixedSlotItemsSolution> fixedSlotItemSolution = slotsAssignmentSolution.getSlotSolutions();
		for (FixedSlotItemsSolution slotItemSolution : fixedSlotItemSolution) {
			Set<IProcessingItem> processingItems = slotItemSolution.getProcessingItems();
			for (IProcessingItem item : processingItems) {
				String itemId = item.getId();
				openStrictPhaseIds.remove(itemId);
				openBacklogItems.remove(item);
				causalDependencyState.setFinishedItemWithSchedule(itemId, slotItemSolution);
				// Items without a fixed episode are closed only in the causal state.
				String episodeId = item.getTemporalRestriction().getFixedEpisodeId().orNull();
				if (episodeId != null) {
					temporalDependencyState.setFinishedItemWithId(itemId, episodeId, slotItemSolution.getEnd());
				}
			}
		}
	}

	@Override
	public boolean isSplitItem(String itemId) {
		return splitUnstructuredItemIds.contains(itemId);
	}

	private boolean isEnforced(String itemId) {
		return itemIdToOpenEpisodes.get(itemId).size() == 1;
	}

	private boolean detectAndHandleSchedulingFail(IItemSchedule schedule, String itemId, String episodeId) {
		// Runs for success and failure alike, so each reported result uses up one candidate
		// episode.
		if (itemIdToOpenEpisodes.containsKey(itemId)) {
			List<IEpisode> episodes = itemIdToOpenEpisodes.get(itemId);
			episodes.remove(0);
		}
		if (schedule == null) {
			temporalDependencyState.setFailForItemIdEpisodeId(itemId, episodeId);
			return true;
		}
		return false;
	}

	private Optional<IUnstructuredItem> updateUnstructuredItem(IUnstructuredItemSchedule schedule) {
		// Finds the open unstructured item with the schedule's id and removes it. If work remains,
		// it puts back, at the same index, a copy that carries the remaining work and the schedule
		// end as its release time, and returns that copy. Returns absent when the item is finished
		// or not open.
		IAggregatedWorkPackage doneWork = schedule.getAggregatedWorkPackage();
		String id = schedule.getId();
		for (int i = 0; i < openBacklogItems.size(); i++) {
			IProcessingItem processingItem = openBacklogItems.get(i);
			if (processingItem.getId().equals(id) && processingItem.getProcessingItemType()
			                                                       .equals(ProcessingItemType.Unstructured)) {
				openBacklogItems.remove(i);
				IUnstructuredItem item = (IUnstructuredItem) processingItem;
				MutableAggregatedWorkPackage openWork = openUnstructuredWork.get(item.getId());
				openWork.decrease(doneWork);
				// Re-queued only if work remains and the schedule does not mark the item
				// completed; either condition alone finishes it.
				if (!openWork.isEmpty() && !schedule.isItemCompleted()) {
					splitUnstructuredItemIds.add(id);
					int releaseTime = schedule.getEnd();
					IUnstructuredItem newItem = new UnstructuredItem(id, item.getTitle().orNull(), item.getPriority(),
					                                                 releaseTime, openWork.toImmutable(),
					                                                 item.getAssignmentRestriction(),
					                                                 item.getTemporalRestriction(),
					                                                 item.getSortKey());
					openBacklogItems.add(i, newItem);
					return Optional.<IUnstructuredItem>of(newItem);
				}
				break;
			}
		}
		return Optional.absent();
	}

	/**
	 * (Start/Restart) scheduling initialization method for the backlog state, returns an {@link IBacklogState}
	 */
	static IBacklogState initialize(IRoadmapProblem problem) {
		// Builds fresh causal and temporal states for the whole backlog, so each call starts
		// scheduling from the problem's initial state.
		IBacklog backlog = problem.getBacklog();
		IDependencyDefinition dependencyDefinition = backlog.getDependencyDefinition();
		List<IProcessingItem> backlogItems = backlog.getProcessingItems();
		Set<IProcessingItem> itemsSet = Sets.newHashSet(backlogItems);
		IProcessingDefinition processingDefinition = problem.getProcessingDefinition();
		CausalDependencyState causalState = CausalDependencyState.initialize(dependencyDefinition, itemsSet,
		                                                                     ReleaseDependencDefinition
				                                                                     .createInstance(
						                                                                     problem.getTimePlan()),
		                                                                     processingDefinition
				                                                                     .isSyncDependeeStartEnabled());
		ITimePlan timePlan = problem.getTimePlan();
		ITemporalDependencyState temporalState = TimePlanState.initialize(timePlan, itemsSet);
		// The possible episodes per item feed both the strict-phase set and the open-episode map
		// used by tryGetNextProblem.
		IBacklogState instance = new BacklogState(causalState, temporalState, backlog,
		                                          getIdsForStrictPhase(RmSchedulingUtils.getPossibleEpisodes(problem), backlog),
		                                          processingDefinition.getPlanningHorizon(), RmIdentifiableUtils.getStringKeyedMap(
				RmSchedulingUtils.getPossibleEpisodes(problem)));
		return instance;
	}

	private static Set<String> getIdsForStrictPhase(Map<IProcessingItem, List<IEpisode>> possibleReleases,
	                                                IBacklog backlog) {
		// An item is strict when its only candidate episode is not a later release; the ids of its
		// transitive prerequisites join it, so those can be scheduled before it.
		Set<String> strictPhase = Sets.newHashSet();
		Map<String, IProcessingItem> items = RmIdentifiableUtils.createIdMap(backlog.getProcessingItems());
		for (Map.Entry<IProcessingItem, List<IEpisode>> releaseEntry : possibleReleases.entrySet()) {
			if (releaseEntry.getValue().size() == 1 && !releaseEntry.getValue().get(0).isLaterRelease()) {
				String itemId = releaseEntry.getKey().getId();
				strictPhase.add(itemId);
				IProcessingItem item = items.get(itemId);
				Set<IProcessingItem> transitivePrerequisites = backlog.getDependencyDefinition()
				                                                      .getTransitivePrerequisites(item);
				strictPhase.addAll(RmIdentifiableUtils.getIds(transitivePrerequisites));
			}
		}
		return strictPhase;
	}
}
