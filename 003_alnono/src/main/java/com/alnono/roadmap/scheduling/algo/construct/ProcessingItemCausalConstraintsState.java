/*
 * Keeps the dependency bookkeeping for processing items during construction: for each item, the
 * ids of its unfinished transitive prerequisites, its direct successors and, once known, the
 * earliest time it may be released. An item is eligible once its open prerequisite set is empty.
 * Ending an item removes it from every open set and pushes each direct successor's release time
 * past its end. Unstructured items that finish only some stages are swapped for their remaining
 * item and released after the stage before their first open stage. All maps are built in
 * createInstance and then changed in place.
 */
package com.alnono.roadmap.scheduling.algo.construct;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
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
 * Class managing all remaining items that are not yet scheduled or scheduled items that must have an end time greater than a dedicated time.
 */
@NotThreadSafe
class ProcessingItemCausalConstraintsState implements IProcessingItemDependencyState {

    /**
     * Earliest release per item id; an item with prerequisites gets an entry only when a direct
     * predecessor ends.
     */
    private final Map<String, Integer> releaseTimes;
    /**
     * An absent key means the item has ended or was never known, and isEligible treats both as not
     * eligible.
     */
    private final Map<String, Set<String>> openPrerequisites;
    private final Map<String, Set<String>> directSuccessors;
    private final Map<String, IProcessingItem> itemMap;
    private final IDependencyDefinition dependencyDefinition;

    ProcessingItemCausalConstraintsState(Map<String, Integer> releaseTimes,
                                         Map<String, Set<String>> openPrerequisite,
                                         Map<String, Set<String>> successorMap,
                                         Map<String, IProcessingItem> itemMap,
                                         IDependencyDefinition dependencyDefinition
    ) {
	this.releaseTimes = releaseTimes;
	this.openPrerequisites = openPrerequisite;
	this.directSuccessors = successorMap;
	this.itemMap = itemMap;
	this.dependencyDefinition = dependencyDefinition;
    }

    @Override
    public Optional<Integer> getReleaseTime(IProcessingItem item) {
	if (!isEligible(item)) {
	    return Optional.absent();
	}
	// An eligible item is expected to hold a release time, either 0 from createInstance or a value
	// set when a predecessor ended.
	return Optional.of(releaseTimes.get(item.getId()));
    }

    @Override
    public boolean isEligible(IProcessingItem processingItem) {
	Set<String> openPreds = openPrerequisites.get(processingItem.getId());
	if (openPreds == null) {
	    return false;
	}
	return openPreds.isEmpty();
    }

    @Override
    public Integer getInheritedPriority(IProcessingItem processingItem) {
	return dependencyDefinition.getInheritedPriority(processingItem);
    }

    @Override
    public Set<IProcessingItem> getOpenTransitivePrerequisites(IProcessingItem item) {
	//TODO: maybe it is better to use open direct prerequisites here???
	Set<String> set = openPrerequisites.get(item.getId());
	if (set == null) {
	    return Sets.newHashSet();
	}
	// Ended items have been struck from every open set, so only unfinished prerequisites are
	// mapped back to items.
	return RmIdentifiableUtils.getElementsWithIds(set, itemMap);
    }

    @Override
    public void updateActivitySet(IActivitySetSchedule schedule) {
	IActivitySet activitySet = schedule.getActivitySet();
	processingItemEnded(activitySet.getId(), schedule.getEnd());
    }

    @Override
    public void updateUnstructuredItem(IUnstructuredItemSchedule schedule, IUnstructuredItem unstructuredItem, Optional<IUnstructuredItem> newUnstructuredItem) {
	int scheduleEnd = schedule.getEnd();
	if (schedule.isItemCompleted()) {
	    processingItemEnded(schedule.getId(), scheduleEnd);
	} else {
	    // For an incomplete item the replacement item must be present, and it must list at least
	    // one specified stage.
	    IUnstructuredItem newItem = newUnstructuredItem.get();
	    String itemId = schedule.getId();
	    itemMap.put(itemId, newItem);

	    IProcessingStage firstOpenStage = newItem.getWorkDemand().getSpecifiedStages().get(0);
	    // The stage before the first open one is looked up in the original item's work demand; if
	    // there is no such stage, the release time stays as it was.
	    Optional<IProcessingStage> previousStage = unstructuredItem.getWorkDemand().getPreviousStage(firstOpenStage);
	    if (previousStage.isPresent()) {
		// make it available on the next day
		Set<IWorkSlot> slots = schedule.getStageToWorkSlotsMap().get(previousStage.get());
		// If the previous stage used no slots, the item is released one step after the schedule
		// end, e.g. end 20 gives 21; otherwise it is released after the latest slot end of that
		// stage, e.g. slots ending at 12 give 13.
		if (slots == null || slots.isEmpty()) {
		    releaseTimes.put(itemId, scheduleEnd + 1);
		} else {
		    int maxEnd = RmUtils.getMaxEnd(slots);
		    // this is different to activity sets.
		    //TODO: differentiate here!
		    releaseTimes.put(itemId, maxEnd + 1);
		}
	    }
	}
    }

    private void processingItemEnded(String id, int endTime) {
	// The item's own entries go first, then its id is removed from every other item's open set,
	// which can make other items eligible.
	releaseTimes.remove(id);
	openPrerequisites.remove(id);
	for (Set<String> openPreds : openPrerequisites.values()) {
	    openPreds.remove(id);
	}

	// update successors
	Set<String> successors = directSuccessors.get(id);
	for (String successor : successors) {
	    if (!releaseTimes.containsKey(successor)) {
		releaseTimes.put(successor, endTime + 1);
	    } else {
		// A successor keeps the latest bound over its ended predecessors: end 7 against an
		// existing release of 5 gives 8, while against 9 it stays 9.
		releaseTimes.put(successor, Math.max(releaseTimes.get(successor), endTime + 1));
	    }
	}

    }

    public static ProcessingItemCausalConstraintsState createInstance(IDependencyDefinition dependencyDefinition) {
	Map<String, Integer> releaseMap = Maps.newHashMap();
	Map<String, Set<String>> openPredsMap = Maps.newHashMap();
	Set<IProcessingItem> items = dependencyDefinition.getProcessingItems();
	Map<String, IProcessingItem> itemMap = RmIdentifiableUtils.createIdMap(items);
	//TODO: transitivity should be taken out...
	Map<String, Set<String>> directSuccessors = Maps.newHashMap();
	for (IProcessingItem item : items) {
	    Set<IProcessingItem> transitivePrerequisites = dependencyDefinition.getTransitivePrerequisites(item);
	    // Items without prerequisites are released at time 0 right away.
	    if (transitivePrerequisites.isEmpty()) {
		releaseMap.put(item.getId(), 0);
	    }
	    // Open sets hold transitive prerequisites while successors are direct ones, so an item
	    // becomes eligible only after every ancestor has ended.
	    openPredsMap.put(item.getId(), RmIdentifiableUtils.getIds(transitivePrerequisites));

	    Set<IProcessingItem> successors = dependencyDefinition.getDirectDependees(item);
	    directSuccessors.put(item.getId(), RmIdentifiableUtils.getIds(successors));
	}
	ProcessingItemCausalConstraintsState instance = new ProcessingItemCausalConstraintsState(
	        releaseMap, openPredsMap, directSuccessors, itemMap, dependencyDefinition);
	return instance;
    }
}
