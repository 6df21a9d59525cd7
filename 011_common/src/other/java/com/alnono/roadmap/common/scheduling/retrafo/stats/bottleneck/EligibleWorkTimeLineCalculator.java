/*
 * Builds an eligible-work time line for a whole roadmap schedule by summing per-type waiting step
 * functions from every activity set schedule and every unstructured item. Activity set functions
 * come from ActivitySetWaitingFunctionCalculator. Unstructured items arrive split by episode, so
 * their parts are grouped by id and merged into one schedule per item before
 * UnstructuredItemWaitingFunctionCalculator runs. Each schedule's assignment restriction decides
 * where its functions go: a MultiResourceGroupAssignment adds them to one general map, and any
 * other restriction adds them to a map for each resource group of its pools. The two maps and the
 * schedule end form the EligibleWorkTimeLine.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.collect.BiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.UnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.IResourcePool;
import com.alnono.roadmap.scheduling.data.assignment.MultiResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IRoadmapSchedule;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmUtils;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class EligibleWorkTimeLineCalculator implements IEligibleWorkTimeLineCalculator {

	private final ActivitySetWaitingFunctionCalculator activitySetWaitiningCalculator = new ActivitySetWaitingFunctionCalculator();
	private final UnstructuredItemWaitingFunctionCalculator itemWaitingCalculator = new UnstructuredItemWaitingFunctionCalculator();

	@Override
	public IEligibleWorkTimeLine calculateEligibleWorkTimeLine(IRoadmapProblem problem, IRoadmapSchedule schedule) {

		// creates conservative waiting time line: adds up all amounts that have
		// some chances of being waiting at any time
		Map<IResourceType, IBoundedDiscreteStepFunction> generalMap = Maps.newHashMap();
		// Keyed by resource group; each value holds that group's own per-type waiting functions.
		Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> restrictedMap = Maps.newHashMap();

		// 1: waiting amounts of activity sets
		Set<IActivitySetSchedule> activitySetSchedules = schedule.getActivitySetSchedules();
		for (IActivitySetSchedule activitySetSchedule : activitySetSchedules) {
			Map<IResourceType, IBoundedDiscreteStepFunction> waitingFunctions = activitySetWaitiningCalculator
					.getWaitingFunctions(activitySetSchedule);

			IAssignmentRestriction assignmentRestriction = activitySetSchedule.getActivitySet()
					.getAssignmentRestriction();
			mergeWaitingFunctions(waitingFunctions, generalMap, restrictedMap, assignmentRestriction);
		}

		// 2: waiting amounts of unstructured items
		Set<IUnstructuredItemSchedule> splitSchedules = schedule.getEpisodeWiseUnstructuredItemSchedules();
		// Grouping by schedule id collects the episode-wise parts that are merged back into one
		// schedule below.
		Map<String, Set<IUnstructuredItemSchedule>> groupedItemSchedules = createGroupedItemSchedules(splitSchedules);

		// merge
		Set<IUnstructuredItemSchedule> mergedSchedules = mergeUnstrucuturedSchedules(groupedItemSchedules.values());

		// Maps ids to backlog processing items, so each merged schedule's item, and through it its
		// assignment restriction, is found by the schedule's id.
		BiMap<String, IProcessingItem> map = RmIdentifiableUtils.createIdMap(problem.getBacklog().getProcessingItems());
		for (IUnstructuredItemSchedule itemSchedule : mergedSchedules) {
			Map<IResourceType, IBoundedDiscreteStepFunction> waitingFunctions = itemWaitingCalculator
					.getWaitingFunctions(itemSchedule, problem.getProcessingDefinition());
			IAssignmentRestriction assignmentRestriction = map.get(itemSchedule.getId()).getAssignmentRestriction();
			mergeWaitingFunctions(waitingFunctions, generalMap, restrictedMap, assignmentRestriction);
		}

		IEligibleWorkTimeLine waitingWorkTimeLine = new EligibleWorkTimeLine(generalMap, restrictedMap,
				schedule.getEnd());
		return waitingWorkTimeLine;
	}

	private Set<IUnstructuredItemSchedule> mergeUnstrucuturedSchedules(
			Collection<Set<IUnstructuredItemSchedule>> scheduleGroups) {
		Set<IUnstructuredItemSchedule> merged = Sets.newHashSet();
		for (Set<IUnstructuredItemSchedule> scheduleGroup : scheduleGroups) {
			// A single part is used as is; only groups of two or more go through
			// tryCreateFromPartialSchedules.
			if (scheduleGroup.size() == 1) {
				merged.add(scheduleGroup.iterator().next());
			} else {
				// release time is taken from an arbitrary schedule of the group
				int itemReleaseTime = scheduleGroup.iterator().next().getReleaseTime();

				IUnstructuredItemSchedule schedule = UnstructuredItemSchedule
						.tryCreateFromPartialSchedules(Sets.newHashSet(), scheduleGroup, true,
								itemReleaseTime)
						.get();
				merged.add(schedule);
			}
		}
		return merged;
	}

	private Map<String, Set<IUnstructuredItemSchedule>> createGroupedItemSchedules(
			Set<IUnstructuredItemSchedule> schedules) {
		Map<String, Set<IUnstructuredItemSchedule>> groupedSchedules = Maps.newHashMap();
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
		if (assignmentRestriction instanceof MultiResourceGroupAssignment) {
			mergeFunctionMaps(generalMap, newFunctions);
		} else {
			Set<IResourcePool> resourcePools = assignmentRestriction.getResourcePools();
			// A restriction with several pools adds the same functions to the map of each pool's
			// group.
			for (IResourcePool pool : resourcePools) {
				IResourceGroup group = pool.getResourceGroup();
				if (restrictedMap.containsKey(group)) {
					Map<IResourceType, IBoundedDiscreteStepFunction> restricted = restrictedMap.get(group);
					mergeFunctionMaps(restricted, newFunctions);
					restrictedMap.put(group, restricted);
				} else {
					// The first functions for a group are stored in a new HashMap copy, so later
					// puts into this group's map do not touch newFunctions or other groups' maps.
					restrictedMap.put(group, Maps.newHashMap(newFunctions));
				}
			}
		}
	}

	private void mergeFunctionMaps(Map<IResourceType, IBoundedDiscreteStepFunction> functions1,
			Map<IResourceType, IBoundedDiscreteStepFunction> tobeMerged) {

		// Putting a key that is already present only replaces its value and leaves the map's
		// structure unchanged, so these puts can run inside the entrySet loop; the else branch
		// puts back the same value.
		for (Entry<IResourceType, IBoundedDiscreteStepFunction> functionEntry : functions1.entrySet()) {
			IResourceType type = functionEntry.getKey();
			if (tobeMerged.containsKey(type)) {
				IBoundedDiscreteStepFunction newFunction = BoundedDiscreteStepFunction
						.merge(functionEntry.getValue(), tobeMerged.get(type));
				functions1.put(type, newFunction);
			} else {
				functions1.put(type, functionEntry.getValue());
			}
		}

		// Types found only in tobeMerged are added after the first loop. Example: {A:f1, B:f2}
		// merged with {B:g2, C:g3} gives {A:f1, B:merge(f2,g2), C:g3}.
		for (Entry<IResourceType, IBoundedDiscreteStepFunction> functionEntry : tobeMerged.entrySet()) {
			if (!functions1.containsKey(functionEntry.getKey())) {
				functions1.put(functionEntry.getKey(), functionEntry.getValue());
			}
		}
	}

}
