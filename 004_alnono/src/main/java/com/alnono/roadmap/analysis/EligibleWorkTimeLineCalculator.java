/*
 * Builds the eligible-work timeline for a schedule by collecting waiting-work step functions and
 * summing them per resource group and resource type. Each activity set schedule contributes to
 * every group named in its set's assignment restriction pools. Unstructured item schedules arrive
 * split by episode. They are regrouped by item id, combined into one schedule per item, and then
 * contribute to the groups of that item's restriction pools, which are found through the backlog.
 * Both phases add into the same map, which becomes the timeline together with the schedule end.
 */
package com.alnono.roadmap.analysis;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.UnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.assignment.IResourcePool;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

class EligibleWorkTimeLineCalculator implements IEligibleWorkTimeLineCalculator {

    /**
     * Both calculators are created once per instance and reused across calls.
     */
    private final ActivitySetWaitingFunctionCalculator activitySetWaitiningCalculator = new ActivitySetWaitingFunctionCalculator();

    private final UnstructuredItemWaitingFunctionCalculator itemWaitingCalculator = new UnstructuredItemWaitingFunctionCalculator();

    @Override
    public IEligibleWorkTimeLine calculateEligibleWorkTimeLine(IRoadmapProblem problem, IRoadmapSchedule schedule) {
        Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> restrictedMap = Maps.newHashMap();

        Set<IActivitySetSchedule> activitySetSchedules = schedule.getActivitySetSchedules();
        for (IActivitySetSchedule activitySetSchedule : activitySetSchedules) {
            mergeWaitingFunctions(activitySetWaitiningCalculator.getWaitingFunctions(activitySetSchedule), restrictedMap, activitySetSchedule
                    .getActivitySet().getAssignmentRestriction().getResourcePools());
        }

        Set<IUnstructuredItemSchedule> splitSchedules = schedule.getEpisodeWiseUnstructuredItemSchedules();
        Map<String, Set<IUnstructuredItemSchedule>> groupedItemSchedules = createGroupedItemSchedules(splitSchedules);
        Set<IUnstructuredItemSchedule> mergedSchedules = mergeUnstructuredSchedules(groupedItemSchedules.values());
        // Lookup from item id to backlog item. Every merged schedule's id must be present here,
        // because a missing id yields null and the restriction lookup below fails.
        Map<String, IProcessingItem> idToProcessingItemMap = RmIdentifiableUtils.createIdMap(problem.getBacklog().getProcessingItems());
        for (IUnstructuredItemSchedule itemSchedule : mergedSchedules) {
            mergeWaitingFunctions(itemWaitingCalculator.getWaitingFunctions(itemSchedule, problem.getProcessingDefinition()), restrictedMap, idToProcessingItemMap
                    .get(itemSchedule.getId()).getAssignmentRestriction().getResourcePools());
        }

        IEligibleWorkTimeLine waitingWorkTimeLine = new EligibleWorkTimeLine(restrictedMap, schedule.getEnd());
        return waitingWorkTimeLine;
    }

    private static Set<IUnstructuredItemSchedule> mergeUnstructuredSchedules(Collection<Set<IUnstructuredItemSchedule>> scheduleGroups) {
        Set<IUnstructuredItemSchedule> merged = Sets.newHashSetWithExpectedSize(scheduleGroups.size());
        for (Set<IUnstructuredItemSchedule> scheduleGroup : scheduleGroups) {
            // A single episode part is already the whole item schedule, so it is used directly.
            if (scheduleGroup.size() == 1) {
                merged.add(scheduleGroup.iterator().next());
            } else {
                // Combining must succeed: calling get on an absent result throws and aborts the
                // whole calculation.
                IUnstructuredItemSchedule schedule = UnstructuredItemSchedule.tryCreateFromPartialSchedules(Sets.newHashSet(),
                        scheduleGroup, true).get();
                merged.add(schedule);
            }
        }
        return merged;
    }

    private static Map<String, Set<IUnstructuredItemSchedule>> createGroupedItemSchedules(Set<IUnstructuredItemSchedule> schedules) {
        Map<String, Set<IUnstructuredItemSchedule>> groupedSchedules = Maps.newHashMapWithExpectedSize(schedules.size());
        for (IUnstructuredItemSchedule schedule : schedules) {
            String id = schedule.getId();
            // Collects the episode parts into one set per item id.
            RmUtils.addToKeyedSets(groupedSchedules, id, schedule);
        }
        return groupedSchedules;
    }

    /**
     * A copy of the first contribution for a group is stored. Later ones are summed into the stored
     * map per resource type.
     */
    private static void mergeWaitingFunctions(Map<IResourceType, IBoundedDiscreteStepFunction> newFunctions,
            Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> restrictedMap, Set<IResourcePool> resourcePools) {
        // Each pool's resource group receives the contribution; if two pools name the same group,
        // that group receives it twice.
        for (IResourcePool pool : resourcePools) {
            if (restrictedMap.containsKey(pool.getResourceGroup())) {
                Map<IResourceType, IBoundedDiscreteStepFunction> restricted = restrictedMap.get(pool.getResourceGroup());
                // Merging in place updates the stored map's own entries, so later lookups see the
                // sum.
                mergeFunctionMaps(restricted, newFunctions);
                restrictedMap.put(pool.getResourceGroup(), restricted);
            } else {
                // The map is copied, so later merges into this group leave the caller's map alone,
                // but its function objects are still shared with the caller.
                restrictedMap.put(pool.getResourceGroup(), Maps.newHashMap(newFunctions));
            }
        }
    }

    /**
     * Sums tobeMerged into functions per type: types present in both are replaced by a new merged
     * function, and types only in tobeMerged are added with their function object shared.
     */
    private static void mergeFunctionMaps(Map<IResourceType, IBoundedDiscreteStepFunction> functions, Map<IResourceType, IBoundedDiscreteStepFunction> tobeMerged) {
        for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> functionEntry : functions.entrySet()) {
            IResourceType type = functionEntry.getKey();
            if (tobeMerged.containsKey(type)) {
                IBoundedDiscreteStepFunction newFunction = BoundDiscreteStepFunction.merge(functionEntry.getValue(), tobeMerged.get(type));
                // Replacing the value of an existing key while iterating the entries is allowed
                // for a HashMap because no key is added; new keys wait for the second loop.
                functions.put(type, newFunction);
            } else {
                functions.put(type, functionEntry.getValue());
            }
        }
        for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> functionEntry : tobeMerged.entrySet()) {
            if (!functions.containsKey(functionEntry.getKey())) {
                functions.put(functionEntry.getKey(), functionEntry.getValue());
            }
        }
    }
}
