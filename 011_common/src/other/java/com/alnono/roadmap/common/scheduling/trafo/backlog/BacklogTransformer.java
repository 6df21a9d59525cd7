/*
 * Builds the scheduler's backlog from a plan's estimated work items. Items are filtered and sorted
 * by priority, then get an assignment restriction and a work demand, and are checked for
 * violations. Cycles among prerequisites and dependencies on violating items add more violations.
 * Each remaining item becomes a processing item with a consecutive priority and a release time
 * raised by its parent and prerequisites. The mapping from processing items to work items then
 * feeds the dependency definition, whose warnings go into the backlog together with the
 * violations.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.ISchedulingPlan;
import com.alnono.roadmap.common.data.entities.workitems.IEstimationEnrichedWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.NoEstimatedWorkItemsDefinedException;
import com.alnono.roadmap.common.scheduling.trafo.TransformationUtils;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.problem.CyclicDependencyViolation;
import com.alnono.roadmap.scheduling.data.problem.DependencyViolation;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmIdentifiableUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Collaborators are set once in the constructor and no per-call state is kept in fields.
 */
@Immutable
public class BacklogTransformer {
	private static final Log LOGGER = Log.with(BacklogTransformer.class);
	private final PriorizedWorkItemsProvider workItemsFilter;
	private final WorkDemandCalculator workDemandCalculator;
	private final IViolationDetector violationDetector;
	private final IWorkItemTransformer workItemTransformer;
	private final DependencyDefinitionTransformer dependencyTransformer;
	private final IAssignmentRestrictionTransformer assignmentRestrictionTransformer;

	public BacklogTransformer(PriorizedWorkItemsProvider workItemsFilter, WorkDemandCalculator workDemandCalculator,
			IViolationDetector violationDetector, IWorkItemTransformer workItemTransformer,
			DependencyDefinitionTransformer dependencyTransformer,
			IAssignmentRestrictionTransformer assignmentRestrictionTransformer) {
		this.workItemsFilter = workItemsFilter;
		this.workDemandCalculator = workDemandCalculator;
		this.violationDetector = violationDetector;
		this.workItemTransformer = workItemTransformer;
		this.dependencyTransformer = dependencyTransformer;
		this.assignmentRestrictionTransformer = assignmentRestrictionTransformer;
	}

	/**
	 * Wires the default collaborators; only the work item transformer needs the time transformer.
	 */
	public BacklogTransformer(ITimeTransformer timeTransformer) {
		this(new PriorizedWorkItemsProvider(), new WorkDemandCalculator(), new ViolationDetector(),
				new WorkItemTransformer(timeTransformer), new DependencyDefinitionTransformer(),
				new AssignmentRestrictionTransformer());
	}

	/**
	 * Throws NoEstimatedWorkItemsDefinedException when filtering leaves no items; violations are
	 * returned inside the backlog instead of being thrown.
	 */
	public IBacklog transformBacklog(ISchedulingPlan plan, TeamsTransformationResult teamTransformationResult,
			ITimePlan timePlan, IProcessingDefinition processingDefinition)
			throws NoEstimatedWorkItemsDefinedException {
		LOGGER.debug("transform work items: {}", Joiner.on(",").join(plan.getEstimationEnrichedWorkItems()));
		List<IProcessingItem> allProcessingItems = Lists.newArrayList();
		// filter out not estimated tasks (and sort by priority)
		Collection<IEstimationEnrichedWorkItem> allWorkItems = plan.getEstimationEnrichedWorkItems();
		List<IEstimationEnrichedWorkItem> sortedAndEstimatedItems = workItemsFilter.getValidSortedWorkItems(allWorkItems);
		if (sortedAndEstimatedItems.isEmpty()) {
			LOGGER.warn("no estimated work items available");
			throw new NoEstimatedWorkItemsDefinedException();
		}

		// calculate list of assignment restrictions to make a faster lookup
		Map<IEstimationEnrichedWorkItem, Optional<IAssignmentRestriction>> assignmentRestrictionMap = assignmentRestrictionTransformer
				.createAssignmentRestrictions(sortedAndEstimatedItems, teamTransformationResult);

		Set<IScheduleViolation> scheduleViolations = Sets.newHashSet();

		int priority = 0;
		List<IProcessingStage> processingStages = processingDefinition.getProcessingStages();
		int maxResourcesPerStage = processingDefinition.getMaxResourcesPerStage();
		Map<IEstimationEnrichedWorkItem, IAggregatedWorkPackage> validWorkMapping = Maps.newHashMap();
		// The order of sortedAndEstimatedItems is kept, so it still decides priorities below.
		// Items without a work demand are skipped without a violation; the others either get a
		// violation or a valid demand, never both.
		for (IEstimationEnrichedWorkItem workItem : sortedAndEstimatedItems) {
			Optional<IAggregatedWorkPackage> workDemand = workDemandCalculator.tryCreateWorkDemand(workItem,
					processingStages, plan.getPlanConfiguration().getPlanningUnit());
			if (!workDemand.isPresent()) {
				LOGGER.debug("no valid work demand for work item: {}", workItem);
				continue;
			}
			Optional<IAssignmentRestriction> assignment = assignmentRestrictionMap.get(workItem);
			Optional<IScheduleViolation> scheduleViolation = violationDetector.tryFindViolation(workDemand.get(),
					workItem, assignment, teamTransformationResult, maxResourcesPerStage);
			if (scheduleViolation.isPresent()) {
				LOGGER.info("found violation for work item {}: {}", workItem, scheduleViolation);
				scheduleViolations.add(scheduleViolation.get());
			} else {
				validWorkMapping.put(workItem, workDemand.get());
			}
		}

		// Prerequisites are resolved over all work items, including unestimated ones, so cycles
		// and dependencies through them are still seen.
		Map<IEstimationEnrichedWorkItem, Set<IEstimationEnrichedWorkItem>> transitivePrerequisitesMap = TransformationUtils
				.calculateTransitivePrerequisites(Sets.newHashSet(allWorkItems), allWorkItems);
		Set<IEstimationEnrichedWorkItem> getItemsWithCyclicDependencies = getCyclics(transitivePrerequisitesMap);
		Set<IScheduleViolation> cycleViolations = createCycleViolations(getItemsWithCyclicDependencies);
		scheduleViolations.addAll(cycleViolations);
		// Only items that passed the per-item checks are tested; this runs after the cycle
		// violations are added so their ids count as violating prerequisites too.
		Set<IScheduleViolation> dependencyViolations = createDependencyViolations(scheduleViolations,
				transitivePrerequisitesMap, validWorkMapping.keySet());
		scheduleViolations.addAll(dependencyViolations);

		BiMap<IProcessingItem, IEstimationEnrichedWorkItem> itemMapping = HashBiMap
				.create(sortedAndEstimatedItems.size());
		for (IEstimationEnrichedWorkItem workItem : sortedAndEstimatedItems) {

			// Skips items with any violation, including dependency and cycle violations found
			// after the first loop, and items that never got a valid work demand.
			if (isViolating(workItem, scheduleViolations) || !validWorkMapping.containsKey(workItem)) {
				continue;
			}

			// Relies on each item that reached this point having an assignment restriction
			// present; Optional.get throws otherwise.
			IAssignmentRestriction assignmentRestriction = assignmentRestrictionMap.get(workItem).get();

			Set<IEstimationEnrichedWorkItem> transitivePrerequisites = transitivePrerequisitesMap.get(workItem);
			// Release time is derived before transforming, and priority counts only transformed
			// items, so priorities run 0, 1, 2 without gaps in sorted order.
			long transitiveReleaseTime = getTransitiveReleaseTime(workItem, transitivePrerequisites);
			// create processing object
			IProcessingItem transformed = workItemTransformer.transform(workItem, priority++, transitiveReleaseTime,
					assignmentRestriction, validWorkMapping.get(workItem));
			allProcessingItems.add(transformed);

			itemMapping.put(transformed, workItem);
		}

		// create internal dependency definition
		IDependencyDefinition dependencyDefinition = dependencyTransformer.createDependencyDefinition(itemMapping,
				allWorkItems, timePlan);

		// shortcut for warnings of dependency definition
		Set<IScheduleWarning> scheduleWarnings = dependencyDefinition.getWarnings();

		// create backlog
		IBacklog backlog = new Backlog(dependencyDefinition, scheduleViolations, scheduleWarnings, allProcessingItems);

		return backlog;
	}

	/**
	 * Example: no own earliest start, parent at 100 and prerequisites at 50 and 200 give 200. With
	 * an own start of 30 the parent is ignored, but prerequisites still raise it to 200.
	 */
	private long getTransitiveReleaseTime(IWorkItem workItem, Set<IEstimationEnrichedWorkItem> transitivePrerequisites) {
		long maxReleaseTime = workItem.getEarliestStart().or(0L); // default is 0, if no value given
		IWorkItem parent = workItem.getParent();
		// The parent's start is only inherited when the item has none of its own, even if the
		// parent's is later.
		if (parent != null && !workItem.getEarliestStart().isPresent()) {
			maxReleaseTime = Math.max(maxReleaseTime, parent.getEarliestStart().or(0L));
		}
		for (IWorkItem prerequisite : transitivePrerequisites) {
			maxReleaseTime = Math.max(maxReleaseTime, prerequisite.getEarliestStart().or(0L));
		}
		return maxReleaseTime;
	}

	/**
	 * True when any violation carries the item's id, whatever kind of violation it is.
	 */
	private boolean isViolating(IWorkItem workItem, Set<IScheduleViolation> scheduleViolations) {
		Set<String> violationIds = RmIdentifiableUtils.getIds(scheduleViolations);
		// workItem is violating
		if (violationIds.contains(workItem.getId())) {
			return true;
		}
		return false;
	}

	/**
	 * Example: B transitively needs A and A has a cyclic violation, so B gets a
	 * DependencyViolation; a prerequisite missing from the map makes extractIds fail.
	 */
	private Set<IScheduleViolation> createDependencyViolations(Set<IScheduleViolation> scheduleViolations,
			Map<IEstimationEnrichedWorkItem, Set<IEstimationEnrichedWorkItem>> transitivePrerequisites,
			Set<IEstimationEnrichedWorkItem> items) {
		Set<IScheduleViolation> dependencyViolations = Sets.newHashSet();
		Set<String> violationIds = RmIdentifiableUtils.getIds(scheduleViolations);
		for (IWorkItem item : items) {
			Set<IEstimationEnrichedWorkItem> prerequisites = transitivePrerequisites.get(item);
			Set<String> prereqIds = extractIds(prerequisites);
			if (!Sets.intersection(violationIds, prereqIds).isEmpty()) {
				dependencyViolations.add(new DependencyViolation(item.getId()));
			}
		}
		return dependencyViolations;
	}

	private Set<String> extractIds(Set<IEstimationEnrichedWorkItem> prerequisites) {
		Set<String> ids = Sets.newHashSet();
		for (IWorkItem item : prerequisites) {
			ids.add(item.getId());
		}
		return ids;
	}

	private Set<IScheduleViolation> createCycleViolations(Set<IEstimationEnrichedWorkItem> items) {
		Set<IScheduleViolation> scheduleViolations = Sets.newHashSet();
		for (IWorkItem item : items) {
			scheduleViolations.add(new CyclicDependencyViolation(item.getId()));
		}
		return scheduleViolations;
	}

	/**
	 * Flags items that list themselves among their transitive prerequisites, and pairs that list
	 * each other; each pair of entries is compared once, so the cost grows with the square of the
	 * entry count.
	 */
	private Set<IEstimationEnrichedWorkItem> getCyclics(
			Map<IEstimationEnrichedWorkItem, Set<IEstimationEnrichedWorkItem>> transitivePrerequisites) {
		Set<IEstimationEnrichedWorkItem> cyclicItems = Sets.newHashSet();
		ArrayList<Entry<IEstimationEnrichedWorkItem, Set<IEstimationEnrichedWorkItem>>> entryList = Lists
				.newArrayList(transitivePrerequisites.entrySet());

		for (int i = 0; i < entryList.size(); i++) {
			Entry<IEstimationEnrichedWorkItem, Set<IEstimationEnrichedWorkItem>> entry1 = entryList.get(i);
			IEstimationEnrichedWorkItem item1 = entry1.getKey();

			// check for direct self dependency
			if (entry1.getValue().contains(item1)) {
				cyclicItems.add(item1);
			}

			// The last entry has no later partner, so only its self check runs.
			if (i == entryList.size() - 1) {
				// last element, needs no further comparison
				break;
			}

			// check for 2 items that are referring to each other
			for (int j = i + 1; j < entryList.size(); j++) {
				Entry<IEstimationEnrichedWorkItem, Set<IEstimationEnrichedWorkItem>> entry2 = entryList.get(j);

				// Both directions must hold; a one-way link between two items is an ordinary
				// dependency.
				if (entry1.getValue().contains(entry2.getKey())) {
					if (entry2.getValue().contains(entry1.getKey())) {
						cyclicItems.add(entry1.getKey());
						cyclicItems.add(entry2.getKey());
					}
				}
			}
		}
		return cyclicItems;
	}
}
