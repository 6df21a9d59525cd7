/*
 * Gathers waiting-work step functions from a roadmap schedule and packs them into an
 * EligibleWorkTimeLine that ends at the schedule's end. The functions come from two sources: each
 * activity set schedule, and each unstructured item schedule after the episode-wise pieces of one
 * item are recombined. Each function map is filed by the assignment restriction of its activity
 * set or processing item. Unrestricted work goes into one general map, and restricted work goes
 * under each resource group named by the restriction's pools. Functions for the same type and
 * destination are summed pointwise.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.UnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.IResourcePool;
import com.alnono.roadmap.scheduling.data.assignment.UnrestrictedAssignment;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.solution.IActivitySchedule;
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

public class EligibleWorkTimeLineCalculator implements IEligibleWorkTimeLineCalculator {

    private final ActivitySetWaitingFunctionCalculator activitySetWaitiningCalculator = new ActivitySetWaitingFunctionCalculator();

    private final UnstructuredItemWaitingFunctionCalculator itemWaitingCalculator = new UnstructuredItemWaitingFunctionCalculator();

    @Override
    public IEligibleWorkTimeLine calculateEligibleWorkTimeLine(IRoadmapProblem problem,
            IRoadmapSchedule schedule) {
        final Map<IResourceType, IBoundedDiscreteStepFunction> generalMap = Maps.newHashMap();
        final Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> restrictedMap = Maps.newHashMap();
        
        final Set<IActivitySetSchedule> activitySetSchedules = schedule.getActivitySetSchedules();
        for (IActivitySetSchedule activitySetSchedule : activitySetSchedules) {
            final Map<IResourceType, IBoundedDiscreteStepFunction> waitingFunctions = activitySetWaitiningCalculator
                    .getWaitingFunctions(activitySetSchedule);
            final IAssignmentRestriction assignmentRestriction = activitySetSchedule.getActivitySet()
                    .getAssignmentRestriction();

            mergeWaitingFunctions(waitingFunctions, generalMap, restrictedMap, assignmentRestriction);
        }

        final Set<IUnstructuredItemSchedule> splitSchedules = schedule.getEpisodeWiseUnstructuredItemSchedules();
        // Pieces that share an item id are grouped so that each item is handled once: a single
        // piece is kept as is, and several pieces are rebuilt into one schedule.
        final Map<String, Set<IUnstructuredItemSchedule>> groupedItemSchedules = createGroupedItemSchedules(splitSchedules);
        final Set<IUnstructuredItemSchedule> mergedSchedules = mergeUnstrucuturedSchedules(groupedItemSchedules.values());

        // Each merged item schedule needs a processing item with the same id in the backlog,
        // because its assignment restriction is read from the looked-up item.
        final Map<String, IProcessingItem> idToProcessingItemMap = RmIdentifiableUtils.createIdMap(problem.getBacklog()
                .getProcessingItems());

        for (IUnstructuredItemSchedule itemSchedule : mergedSchedules) {
            final Map<IResourceType, IBoundedDiscreteStepFunction> waitingFunctions = itemWaitingCalculator.getWaitingFunctions(
                    itemSchedule, problem.getProcessingDefinition());
            final IAssignmentRestriction assignmentRestriction = idToProcessingItemMap.get(itemSchedule.getId())
                    .getAssignmentRestriction();

            mergeWaitingFunctions(waitingFunctions, generalMap, restrictedMap, assignmentRestriction);
        }

        final IEligibleWorkTimeLine waitingWorkTimeLine = new EligibleWorkTimeLine(generalMap, restrictedMap,
                schedule.getEnd());
        return waitingWorkTimeLine;
    }

    private Set<IUnstructuredItemSchedule> mergeUnstrucuturedSchedules(
            Collection<Set<IUnstructuredItemSchedule>> scheduleGroups) {
        final Set<IUnstructuredItemSchedule> merged = Sets.newHashSet();

        for (Set<IUnstructuredItemSchedule> scheduleGroup : scheduleGroups) {
            if (scheduleGroup.size() == 1) {
                merged.add(scheduleGroup.iterator().next());
            } else {
                // The release time is taken from the first piece in the set's iteration order and
                // passed to the rebuild.
                final int itemReleaseTime = scheduleGroup.iterator().next().getReleaseTime();
                // Calling get() throws IllegalStateException if tryCreateFromPartialSchedules
                // returns absent, so a failed recombination aborts the whole calculation.
                IUnstructuredItemSchedule schedule = UnstructuredItemSchedule.tryCreateFromPartialSchedules(
                        Sets.<IActivitySchedule> newHashSet(), scheduleGroup, true, itemReleaseTime).get();
                merged.add(schedule);
            }
        }

        return merged;
    }

    private Map<String, Set<IUnstructuredItemSchedule>> createGroupedItemSchedules(Set<IUnstructuredItemSchedule> schedules) {
        final Map<String, Set<IUnstructuredItemSchedule>> groupedSchedules = Maps.newHashMap();

        for (IUnstructuredItemSchedule schedule : schedules) {
            String id = schedule.getId();
            RmUtils.addToKeyedSets(groupedSchedules, id, schedule);
        }

        return groupedSchedules;
    }

    private void mergeWaitingFunctions(Map<IResourceType, IBoundedDiscreteStepFunction> newFunctions,
            Map<IResourceType, IBoundedDiscreteStepFunction> generalMap,
            Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> restrictedMap,
            IAssignmentRestriction assignmentRestriction) {
        // Any restriction other than UnrestrictedAssignment is treated as restricted, and its work
        // is filed under the group of each of its pools, so the same functions can appear under
        // several groups.
        if (assignmentRestriction instanceof UnrestrictedAssignment) {
            mergeFunctionMaps(generalMap, newFunctions);
        } else {
            final Set<IResourcePool> resourcePools = assignmentRestriction.getResourcePools();
            for (IResourcePool pool : resourcePools) {
                final IResourceGroup group = pool.getResourceGroup();
                if (restrictedMap.containsKey(group)) {
                    final Map<IResourceType, IBoundedDiscreteStepFunction> restricted = restrictedMap.get(group);
                    mergeFunctionMaps(restricted, newFunctions);
                    restrictedMap.put(group, restricted);
                } else {
                    // The first occurrence stores a copy of the map, so later merges into this
                    // group leave the caller's map and other groups' maps unchanged; the function
                    // objects themselves are shared.
                    restrictedMap.put(group, Maps.newHashMap(newFunctions));
                }
            }
        }
    }

    private void mergeFunctionMaps(Map<IResourceType, IBoundedDiscreteStepFunction> functions1,
            Map<IResourceType, IBoundedDiscreteStepFunction> tobeMerged) {
        // Replacing the value of an existing key is not a structural change to a HashMap, so the
        // put below is allowed while iterating the entry set.
        for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> functionEntry : functions1.entrySet()) {
            IResourceType type = functionEntry.getKey();
            if (tobeMerged.containsKey(type)) {
                // merge builds a new function, so functions shared with other maps stay untouched.
                // For example, {A: f} merged with {A: g, B: h} becomes {A: f+g, B: h}.
                final IBoundedDiscreteStepFunction newFunction = BoundedDiscreteStepFunction.merge(functionEntry.getValue(),
                        tobeMerged.get(type));
                functions1.put(type, newFunction);
            } else {
                functions1.put(type, functionEntry.getValue());
            }
        }

        // Types found only in tobeMerged are added by reference, not copied.
        for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> functionEntry : tobeMerged.entrySet()) {
            if (!functions1.containsKey(functionEntry.getKey())) {
                functions1.put(functionEntry.getKey(), functionEntry.getValue());
            }
        }
    }

}
