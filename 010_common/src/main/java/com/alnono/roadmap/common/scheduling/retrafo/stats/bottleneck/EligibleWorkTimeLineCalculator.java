package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.UnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.assignment.IResourcePool;
import com.alnono.roadmap.scheduling.data.assignment.MultiResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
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
import java.util.Set;

/**
 * Builds the eligible work timeline from the waiting functions of activity sets and of
 * unstructured item schedules. The functions are split into general ones and ones per restricted
 * resource group.
 */
public class EligibleWorkTimeLineCalculator implements IEligibleWorkTimeLineCalculator {

	private final ActivitySetWaitingFunctionCalculator activitySetWaitiningCalculator;
	private final UnstructuredItemWaitingFunctionCalculator itemWaitingCalculator;

	public EligibleWorkTimeLineCalculator() {
		this.activitySetWaitiningCalculator = new ActivitySetWaitingFunctionCalculator();
		this.itemWaitingCalculator = new UnstructuredItemWaitingFunctionCalculator();
	}

	/**
	 * First, all activitySetSchedules are obtained, as well as the work units waiting for it's activities'
	 * corresponding resource types during each time step. For each activitySchedule these corresponding chunks are obtained
	 * and subtract from the corresponding work slot start, to the end of the work package.
	 */
	@Override
	public IEligibleWorkTimeLine calculateEligibleWorkTimeLine(IRoadmapProblem problem, IRoadmapSchedule schedule) {

		// waiting functions without restriction and waiting functions per restricted resource group
		Map<IResourceType, IBoundedDiscreteStepFunction> generalMap = Maps.newHashMap();
		// Functions are summed per resource type. Merging is addition, so the order in which
		// sources are added does not change the result.
		Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> restrictedMap = Maps.newHashMap();

		// get all activitySetSchedules of the given schedule
		Set<IActivitySetSchedule> activitySetSchedules = schedule.getActivitySetSchedules();

		// for each activitySetSchedule calculate the waiting functions of its activity schedules
		for (IActivitySetSchedule activitySetSchedule : activitySetSchedules) {

			// For each activitySchedule in the activitySetSchedule:
			Map<IResourceType, IBoundedDiscreteStepFunction> waitingFunctions = this.activitySetWaitiningCalculator
					.getWaitingFunctions(activitySetSchedule);

			// get restriction of current activity set
			AssignmentRestriction assignmentRestriction = activitySetSchedule.getActivitySet()
					.getAssignmentRestriction();
			// Sets with a multi group assignment feed the general map. All others feed the map of
			// each group named in their pools.
			mergeWaitingFunctions(waitingFunctions, generalMap, restrictedMap, assignmentRestriction);
		}

		// episode-wise unstructuredItemSchedules
		Set<IUnstructuredItemSchedule> splitSchedules = schedule.getEpisodeWiseUnstructuredItemSchedules();

		// group schedules per work package
		Map<String, Set<IUnstructuredItemSchedule>> groupedItemSchedules = createGroupedItemSchedules(splitSchedules);

		// merge schedules into one general schedule per workpackage
		Set<IUnstructuredItemSchedule> mergedSchedules = mergeUnstrucuturedSchedules(groupedItemSchedules.values());

		// get all processingItems from the problem and prepare id map
		Map<String, IProcessingItem> idToProcessingItemMap = RmIdentifiableUtils
				.createIdMap(problem.getBacklog().getProcessingItems());

		// For each unstructuredItemSchedule (per work package) in the schedule:
		for (IUnstructuredItemSchedule itemSchedule : mergedSchedules) {

			// Episode parts of one work package were combined first, so each package contributes
			// one set of waiting functions.
			Map<IResourceType, IBoundedDiscreteStepFunction> waitingFunctions = this.itemWaitingCalculator
					.getWaitingFunctions(itemSchedule, problem.getProcessingDefinition());

			// get corresponding processingItem from the map using its id and its assignment restriction
			AssignmentRestriction assignmentRestriction = idToProcessingItemMap.get(itemSchedule.getId())
					.getAssignmentRestriction();
			// Every item schedule id must match a processing item of the backlog. An unknown id
			// fails with a NullPointerException when its restriction is looked up.
			mergeWaitingFunctions(waitingFunctions, generalMap, restrictedMap, assignmentRestriction);

		}

		// The end of the whole schedule is kept as the timeline's end time.
		return new EligibleWorkTimeLine(generalMap, restrictedMap,
				schedule.getEnd());
	}

	/**
	 * Merges the different parts of a work package schedule into one schedule, consisting of all schedule parts of each
	 * work package schedule
	 */
	private Set<IUnstructuredItemSchedule> mergeUnstrucuturedSchedules(
			Collection<Set<IUnstructuredItemSchedule>> scheduleGroups) {
		Set<IUnstructuredItemSchedule> merged = Sets.newHashSet();
		// for each group of schedules sharing the same id
		for (Set<IUnstructuredItemSchedule> scheduleGroup : scheduleGroups) {
			// A single part is reused as it is, and only several parts are combined.
			if (scheduleGroup.size() == 1) {
				// if the group only consists of one element, the element is already the required schedule object
				merged.add(scheduleGroup.iterator().next());
			} else {
				// else the partial schedules are combined into one schedule
				IUnstructuredItemSchedule schedule = UnstructuredItemSchedule
						.tryCreateFromPartialSchedules(Sets.<IProcessingStage> newHashSet(), scheduleGroup, true)
						.get();
				// get() requires combining to succeed for every group of two or more parts. An
				// absent result throws.
				merged.add(schedule);
			}
		}
		return merged;
	}

	/**
	 * Returns a map assigning for each schedule its id as key Set of corresponding schedules as value
	 */
	private Map<String, Set<IUnstructuredItemSchedule>> createGroupedItemSchedules(
			Set<IUnstructuredItemSchedule> schedules) {
		// Keyed by schedule id, so all episode parts of the same work package land in one set.
		Map<String, Set<IUnstructuredItemSchedule>> groupedSchedules = Maps.newHashMap();
		for (IUnstructuredItemSchedule schedule : schedules) {
			String id = schedule.getId();
			RmUtils.addToKeyedSets(groupedSchedules, id, schedule);
		}
		return groupedSchedules;
	}

	/**
	 * Merges the new waiting functions into the general map for multi group assignments, otherwise into the restricted
	 * map of each resource group of the restriction.
	 */
	private void mergeWaitingFunctions(Map<IResourceType, IBoundedDiscreteStepFunction> newFunctions,
			Map<IResourceType, IBoundedDiscreteStepFunction> generalMap,
			Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> restrictedMap,
			AssignmentRestriction assignmentRestriction) {
		// Any other restriction adds nothing to the general map. If it has no pools, its functions
		// are dropped entirely.
		if (assignmentRestriction instanceof MultiResourceGroupAssignment) {
			// multi assignments go into the general map
			mergeFunctionMaps(generalMap, newFunctions);
		} else {
			// store the waiting map at the appropriate position of the restricted waiting map
			Set<IResourcePool> resourcePools = assignmentRestriction.getResourcePools();
			for (IResourcePool pool : resourcePools) {
				IResourceGroup group = pool.getResourceGroup();
				if (restrictedMap.containsKey(group)) {
					Map<IResourceType, IBoundedDiscreteStepFunction> restricted = restrictedMap.get(group);
					mergeFunctionMaps(restricted, newFunctions);
					restrictedMap.put(group, restricted);
				} else {
					// each group gets its own map so later merges do not affect other groups
					restrictedMap.put(group, Maps.newHashMap(newFunctions));
				}
			}
		}
	}

	/**
	 * Merges the second map into the first, adds their values and saves the results into the first map
	 */
	private void mergeFunctionMaps(Map<IResourceType, IBoundedDiscreteStepFunction> functions1,
			Map<IResourceType, IBoundedDiscreteStepFunction> tobeMerged) {
		// Only values of keys already present are replaced here, which a HashMap allows while its
		// entry set is iterated. New keys are added only in the second loop, after this iteration
		// ends.
		for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> functionEntry : functions1.entrySet()) {
			IResourceType type = functionEntry.getKey();
			if (tobeMerged.containsKey(type)) {
				// merge builds a new function, so function objects shared between the general map
				// and several group maps are never changed in place.
				IBoundedDiscreteStepFunction newFunction = BoundedDiscreteStepFunction.merge(functionEntry.getValue(),
						tobeMerged.get(type));
				functions1.put(type, newFunction);
			} else {
				functions1.put(type, functionEntry.getValue());
			}
		}
		// Types present only in the new map are added as the same function objects, not as copies.
		for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> functionEntry : tobeMerged.entrySet()) {
			if (!functions1.containsKey(functionEntry.getKey())) {
				functions1.put(functionEntry.getKey(), functionEntry.getValue());
			}
		}
	}

}
