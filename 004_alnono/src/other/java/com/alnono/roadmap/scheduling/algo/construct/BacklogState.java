/*
 * Keeps the open backlog items in priority order while a roadmap is built, and offers the next
 * item that can be scheduled as an assignment problem. Results come back through addResult,
 * addSchedulingException or addFixedSlotItemSolutions. These update the shared causal state, the
 * temporal state and the episode tracker, and they shrink or rewrite the open list that the next
 * tryGetNextProblem call walks. Unstructured items can be scheduled in parts: each partial result
 * replaces the item with its remainder, and the release time moves past the part already
 * scheduled.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IItemAssignmentProblem;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotItemsSolution;
import com.alnono.roadmap.scheduling.algo.construct.fixed.solve.FixedSlotsAssignmentSolution;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.UnstructuredItemState;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.UnstructuredItemTrackerImpl;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IItemSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IUnstructuredItem;
import com.alnono.roadmap.scheduling.data.work.ProcessingItems;
import com.alnono.util.RmIdentifiableUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

class BacklogState implements IBacklogState {

    private final int planningHorizon;
    private final ICausalDependencyState causalDependencyState;
    private final ITemporalDependencyState temporalDependencyState;
    private final UnstructuredItemState unstructuredItemState;

    private final List<IProcessingItem> openBacklogItems;

    private final PossibleEpisodeTracker possibleEpisodeTracker;

    BacklogState(ICausalDependencyState causalDependencyState,
            ITemporalDependencyState temporalDependencyState,
            UnstructuredItemState unstructuredItemState,
            Set<IProcessingItem> items, int planningHorizon,
            PossibleEpisodeTracker possibleEpisodeTracker) {
        this.causalDependencyState = causalDependencyState;
        this.temporalDependencyState = temporalDependencyState;
        // The list is sorted only here. Later updates only remove items or insert a remainder at
        // the removed item's index, so priority order is kept.
        this.openBacklogItems = ProcessingItems.sortBasedOnItemPriority(items);
        this.possibleEpisodeTracker = possibleEpisodeTracker;
        this.planningHorizon = planningHorizon;
        this.unstructuredItemState = unstructuredItemState;
    }

    @Override
    public Optional<Integer> getEpisodeStartTime(String episodeId) {
        return temporalDependencyState.getEpisodeState(episodeId).getStartTime();
    }

    @Override
    public LinkedHashMap<IEpisode, Optional<Integer>> getPossibleEpisodesForItem(String itemId) {
        LinkedHashMap<IEpisode, Optional<Integer>> episodeToStartMap = Maps.newLinkedHashMap();
        for (IEpisode episode : possibleEpisodeTracker.getPossibleEpisodesForItem(itemId)) {
            episodeToStartMap.put(episode, temporalDependencyState.getEpisodeState(episode.getId()).getStartTime());
        }
        return episodeToStartMap;
    }

    @Override
    public Optional<IItemAssignmentProblem> tryGetNextProblem() {
        // Walks the items in priority order and returns the first problem that can be built. Items
        // already done, items whose causal release time is not yet known, and items for which
        // problem creation gives absent are all skipped. Absent means nothing can be scheduled
        // right now.
        for (IProcessingItem item : openBacklogItems) {
            // we want to look for possible episodes and the earliest feasible
            if (!possibleEpisodeTracker.isToBeDone(item.getId())) {
                continue;
            }
            Optional<Integer> causalReleaseTime = causalDependencyState.getCausalReleaseTime(item.getId());
            if (!causalReleaseTime.isPresent()) {
                // causal dependencies are not ready yet
                continue;
            }
            // Only the tracker's next possible episode is tried for each item; the item's other
            // episodes are not tried in this pass.
            IEpisode episode = possibleEpisodeTracker.getNextPossibleEpisode(item.getId());
            IEpisodeState episodeState = temporalDependencyState.getEpisodeState(episode.getId());
            // The problem is marked enforced when the item has exactly one possible episode left.
            Optional<IItemAssignmentProblem> problem = ItemAssignmentProblem
                    .tryCreateInstance(item, episodeState, causalReleaseTime.get(), isEnforced(item.getId()),
                            planningHorizon);
            if (problem.isPresent()) {
                return problem;
            }
        }
        return Optional.absent();
    }

    @Override
    public void addResult(String itemId, String episodeId, @Nullable IActivitySetSchedule schedule) {
        // A null schedule counts as a failed attempt, and none of the state below is changed.
        if (detectAndHandleSchedulingFail(schedule, itemId, episodeId)) {
            return;
        }
        possibleEpisodeTracker.setDone(itemId);
        openBacklogItems.remove(schedule.getActivitySet());
        // TODO we might later find out that the possible episodes are too many and possible episode tracker should
        // be updated with canceled episodes from the episodestate and from the actually chosen episode with it's dependency state
        causalDependencyState.setFinishedItemWithSchedule(schedule.getId(), schedule);
        temporalDependencyState.setFinishedItemWithId(itemId, episodeId, schedule.getEnd());
    }

    @Override
    public void addResult(String itemId, String episodeId, @Nullable IUnstructuredItemSchedule schedule) {
        if (detectAndHandleSchedulingFail(schedule, itemId, episodeId)) {
            return;
        }
        Optional<IUnstructuredItem> updatedItem = updateUnstructuredItem(schedule);
        // When work remains, the remainder has already replaced the item in the list. The item's
        // causal release then moves to the step after this part ends: a part ending at step 7
        // gives release time 8, so the next part cannot overlap it.
        if (updatedItem.isPresent()) {
            // still more work
            causalDependencyState.updateCausalReleaseTime(itemId, schedule.getEnd() + 1);
            return;
        }
        possibleEpisodeTracker.setDone(itemId);
        causalDependencyState.setFinishedItemWithSchedule(schedule.getId(), schedule);
        temporalDependencyState.setFinishedItemWithId(itemId, episodeId, schedule.getEnd());
    }

    @Override
    public Set<String> addSchedulingException(String itemId, String episodeId) {
        // The failed item is marked unschedulable and finished in its episode at time 0. It is
        // then removed from the open list, which needs the item to still be open, since
        // Optional.get throws when nothing is found.
        causalDependencyState.setUnschedulableItem(itemId);
        temporalDependencyState.setFinishedItemWithId(itemId, episodeId, 0);
        openBacklogItems.remove(RmIdentifiableUtils.tryFindElementWithId(itemId, Sets.newHashSet(openBacklogItems))
                .get());
        possibleEpisodeTracker.setDone(itemId);
        // get all causal dependees of this item, mark them as unschedulable, and remove them from the backlog state as
        // well
        Set<String> dependeeIds = causalDependencyState.getTransitiveDependees(itemId);
        Set<IProcessingItem> dependees = Sets.newHashSet();
        // Only dependees that are still open are marked unschedulable here. The tracker is told
        // about every dependee id, and the full id set is returned.
        for (IProcessingItem item : openBacklogItems) {
            String depItemId = item.getId();
            if (dependeeIds.contains(depItemId)) {
                causalDependencyState.setUnschedulableItem(depItemId);
                // Strictly assigned dependees also fail their fixed episode, so the temporal state
                // learns of the loss.
                if (item.isStrictlyAssigned()) {
                    temporalDependencyState.setFailForItemIdEpisodeId(depItemId, item.getFixedEpisodeId().get());
                }
                dependees.add(RmIdentifiableUtils.tryFindElementWithId(depItemId, Sets.newHashSet(openBacklogItems))
                        .get());
            }
        }
        // Removal happens after the loop so that the list is not changed while it is being
        // iterated.
        openBacklogItems.removeAll(dependees);
        possibleEpisodeTracker.setDone(dependeeIds);
        return dependeeIds;
    }

    @Override
    public void addFixedSlotItemSolutions(FixedSlotsAssignmentSolution slotsAssignmentSolution) {
        Set<FixedSlotItemsSolution> fixedSlotItemSolution = slotsAssignmentSolution.getSlotSolutions();
        for (FixedSlotItemsSolution slotItemSolution : fixedSlotItemSolution) {
            Set<IProcessingItem> processingItems = slotItemSolution.getProcessingItems();
            for (IProcessingItem item : processingItems) {
                possibleEpisodeTracker.setDone(item.getId());
                openBacklogItems.remove(item);
                causalDependencyState.setFinishedItemWithSchedule(item.getId(), slotItemSolution);
                if (item.isStrictlyAssigned()) {
                    temporalDependencyState.setFinishedItemWithId(item.getId(), item.getFixedEpisodeId().get(),
                            slotItemSolution.getEnd());
                }
            }
        }
    }

    @Override
    public boolean isSplitItem(String itemId) {
        return unstructuredItemState.isSplitItem(itemId);
    }

    private boolean isEnforced(String itemId) {
        return possibleEpisodeTracker.getPossibleEpisodesForItem(itemId).size() == 1;
    }

    /**
     * Records the item and episode as failed in the tracker on every call, before the schedule is
     * checked. Returns true only for a null schedule, after reporting a temporal fail for that
     * episode.
     */
    private boolean detectAndHandleSchedulingFail(IItemSchedule schedule, String itemId, String episodeId) {
        possibleEpisodeTracker.setFailed(itemId, episodeId);
        if (schedule == null) {
            // we have to announce this as temporal fail
            // if the episode was strictly, than we have to announce the episode
            // TODO in all where remove the strictly assigned episodes of the current item from possibleEpisodeTracker
            temporalDependencyState.setFailForItemIdEpisodeId(itemId, episodeId);
            return true;
        }
        return false;
    }

    /**
     * Finds the open item whose id equals the schedule's id and removes it. When tryGetRemaining
     * yields a remainder, the remainder is put back at the same index. Returns that remainder, or
     * absent when the item is finished or not open.
     */
    private Optional<IUnstructuredItem> updateUnstructuredItem(IUnstructuredItemSchedule schedule) {
        for (int i = 0; i < openBacklogItems.size(); i++) {
            IProcessingItem processingItem = openBacklogItems.get(i);
            if (processingItem.getId().equals(schedule.getId())) {
                openBacklogItems.remove(i);
                Optional<IUnstructuredItem> newItem = unstructuredItemState.tryGetRemaining(schedule, processingItem);
                if (newItem.isPresent()) {
                    openBacklogItems.add(i, newItem.get());
                }
                return newItem;
            }
        }
        return Optional.absent();
    }

    static IBacklogState initialize(IRoadmapProblem problem) {
        IBacklog backlog = problem.getBacklog();
        // The causal state combines the backlog's dependency definition with release dependencies
        // taken from the time plan. One temporal state instance is passed to both the backlog
        // state and the episode tracker.
        CausalDependencyState causalState = CausalDependencyState.initialize(backlog.getDependencyDefinition(),
                backlog.getProcessingItems(),
                ReleaseDependencDefinition.createInstance(problem.getTimePlan()),
                problem.getProcessingDefinition().isSyncDependeeStartEnabled());
        ITemporalDependencyState temporalState =
                TimePlanState.initialize(problem.getTimePlan(), backlog.getProcessingItems());
        return new BacklogState(causalState, temporalState,
                UnstructuredItemTrackerImpl.createInstance(problem.getBacklog().getUnstructuredItems()),
                backlog.getProcessingItems(), problem.getProcessingDefinition().getPlanningHorizon(),
                PossibleEpisodeTracker.createInstance(problem, temporalState));
    }
}
