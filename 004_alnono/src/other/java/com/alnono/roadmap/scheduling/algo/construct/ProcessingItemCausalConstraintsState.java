package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.work.IActivitySet;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IUnstructuredItem;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;

import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Supports checks if an item is allowed to be scheduled.
 */
@NotThreadSafe
class ProcessingItemCausalConstraintsState implements IProcessingItemDependencyState {

    // the current release time of each processing item; if all predecessors are
    // scheduled then this gives the actual time point, otherwise it is a lower
    // bound
    private final Map<String, Integer> releaseTimes;
    // pre-requisites that are not scheduled yet; transitive dependencies are
    // already extracted
    private final Map<String, Set<String>> openPrerequisites;
    // IDs of successors for a processing item
    private final Map<String, Set<String>> directSuccessors;
    // all processing items by ID
    private final Map<String, IProcessingItem> itemMap;

    /*
        invariants:
        - initially every item is in openPrerequisites
        - if the item is scheduled then it is removed 
        - elements are never added to openPrerequisites
        - items without prerequisites are initialized with zero in releaseTimes, then release times are updated with end times of predecessors
     */
    ProcessingItemCausalConstraintsState(Map<String, Integer> releaseTimes, Map<String, Set<String>> openPrerequisite,
            Map<String, Set<String>> successorMap, Map<String, IProcessingItem> itemMap) {
        this.releaseTimes = releaseTimes;
        this.openPrerequisites = openPrerequisite;
        this.directSuccessors = successorMap;
        this.itemMap = itemMap;
    }

    @Override
    public Optional<Integer> getReleaseTime(IProcessingItem item) {
        // Absent both for items still waiting on open prerequisites and for items that have
        // already ended or were never part of the problem.
        if (!isEligible(item)) {
            return Optional.absent();
        }
        return Optional.of(releaseTimes.get(item.getId()));
    }

    @Override
    public boolean isEligible(IProcessingItem processingItem) {
        // A null set means the ID was never added or was removed by processingItemEnded; an empty
        // set means every transitive prerequisite has ended.
        Set<String> openPreds = openPrerequisites.get(processingItem.getId());
        if (openPreds == null) {
            // this means an item is externally completed - it is not eligible
            // within the problem
            return false;
        }
        return openPreds.isEmpty();
    }

    @Override
    public Set<IProcessingItem> getOpenTransitivePrerequisites(IProcessingItem item) {
        Set<String> set = openPrerequisites.get(item.getId());
        if (set == null) {
            // Ended or unknown items get a new empty set rather than null.
            return Sets.newHashSet();
        }
        return RmIdentifiableUtils.getElementsWithIds(set, itemMap);
    }

    @Override
    public void updateActivitySet(IActivitySetSchedule schedule) {
        IActivitySet activitySet = schedule.getActivitySet();
        processingItemEnded(activitySet.getId(), schedule.getEnd());
    }

    @Override
    public void updateUnstructuredItem(IUnstructuredItemSchedule schedule, IUnstructuredItem unstructuredItem,
            Optional<IUnstructuredItem> newUnstructuredItem) {
        int scheduleEnd = schedule.getEnd();
        if (schedule.isItemCompleted()) {
            processingItemEnded(schedule.getId(), scheduleEnd);
        } else {
            // the item is only partially processed - store the remaining item
            // and release it after the work of its previous stage
            IUnstructuredItem newItem = newUnstructuredItem.get();
            String itemId = schedule.getId();
            // The remaining part replaces the item under the same ID. Its open prerequisite set
            // stays empty, so it stays eligible for the next round.
            itemMap.put(itemId, newItem);
            IProcessingStage firstOpenStage = newItem.getWorkDemand().getSpecifiedStages().get(0);
            Optional<IProcessingStage> previousStage = unstructuredItem.getWorkDemand().getPreviousStage(firstOpenStage);
            // With no previous stage, the release time is left as it was.
            if (previousStage.isPresent()) {
                Set<IWorkSlot> slots = schedule.getStageToWorkSlotsMap().get(previousStage.get());
                if (slots == null || slots.isEmpty()) {
                    // Without slots for the previous stage the schedule end is used, e.g. end 12
                    // gives release 13.
                    releaseTimes.put(itemId, scheduleEnd + 1);
                } else {
                    // release after last slot
                    int maxEnd = RmUtils.getMaxEnd(slots);
                    releaseTimes.put(itemId, maxEnd + 1);
                }
            }
        }

    }

    /**
     * The ID is removed from every open prerequisite set, which is what makes successors eligible
     * once their sets become empty. The cost is linear in the number of items.
     */
    private void processingItemEnded(String id, int endTime) {
        // remove from external state
        releaseTimes.remove(id);
        // the item is not ready for scheduling any longer
        openPrerequisites.remove(id);
        // remove item from all requirements
        for (Set<String> openPreds : openPrerequisites.values()) {
            openPreds.remove(id);
        }
        Set<String> successors = directSuccessors.get(id);
        // update release times of other items with information provided
        // through the end time of this item
        for (String successor : successors) {
            if (!releaseTimes.containsKey(successor)) {
                releaseTimes.put(successor, endTime + 1);
            } else
                releaseTimes.put(successor, Math.max(releaseTimes.get(successor), endTime + 1));
        }
    }

    public static ProcessingItemCausalConstraintsState createInstance(IDependencyDefinition dependencyDefinition) {
        Map<String, Integer> releaseMap = Maps.newHashMap();
        // determine preliminary release times handling only trivial release
        // time
        Map<String, Set<String>> openPredsMap = Maps.newHashMap();
        Map<String, Set<String>> directSuccessors = Maps.newHashMap();
        for (IProcessingItem item : dependencyDefinition.getProcessingItems()) {
            Set<IProcessingItem> transitivePrerequisites = dependencyDefinition.getTransitivePrerequisites(item);
            // Items that do have prerequisites get no release time here; it is set when a direct
            // predecessor ends.
            if (transitivePrerequisites.isEmpty()) {
                // no prerequisites means the item may start immediately
                releaseMap.put(item.getId(), 0);
            }
            // add transitive closure
            openPredsMap.put(item.getId(), RmIdentifiableUtils.getIds(transitivePrerequisites));
            // add direct successors
            Set<IProcessingItem> successors = dependencyDefinition.getDirectDependees(item);
            // Only direct successors get release-time updates. Indirect successors are updated
            // when their own predecessors end.
            directSuccessors.put(item.getId(), RmIdentifiableUtils.getIds(successors));
        }
        ProcessingItemCausalConstraintsState instance = new ProcessingItemCausalConstraintsState(releaseMap,
                openPredsMap, directSuccessors, RmIdentifiableUtils.createIdMap(dependencyDefinition
                        .getProcessingItems()));
        return instance;
    }
}
