/*
 * Turns a scheduling plan's work items into the solver's backlog. transformBacklog takes the
 * filtered, sorted items and builds each one's work demand and assignment restriction. It collects
 * violations from three sources: the detector, dependency cycles, and items whose transitive
 * prerequisites are themselves violating. Items that pass every check become processing items with
 * consecutive priorities and a release time raised to their prerequisites' earliest start. A
 * bidirectional map from processing item to work item feeds the dependency transformer, whose
 * warnings go into the returned backlog alongside the violations.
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
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.NoEstimatedWorkItemsDefinedException;
import com.alnono.roadmap.common.scheduling.trafo.TransformationUtils;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.problem.CyclicDependencyViolation;
import com.alnono.roadmap.scheduling.data.problem.DependencyViolation;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.Backlog;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmIdentifiableUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * Every collaborator is a final field set once in a constructor; transformBacklog keeps all of its
 * working state in local variables rather than fields.
 */
@Immutable
public class BacklogTransformer {

    private final static Log LOGGER = Log.with(BacklogTransformer.class);

    /**
     * Selects and orders the work items the transformation considers; its order decides the
     * priority numbers handed out later, and an empty result aborts the transformation.
     */
    private final PriorizedWorkItemsProvider workItemsFilter;

    private final WorkDemandCalculator workDemandCalculator;

    /**
     * Checks one work demand against its assignment restriction, the teams and the per-stage
     * resource limit.
     */
    private final IViolationDetector violationDetector;

    private final IWorkItemTransformer workItemTransformer;

    private final DependencyDefinitionTransformer dependencyTransformer;

    private final IAssignmentRestrictionTransformer assignmentRestrictionTransformer;

    public BacklogTransformer(PriorizedWorkItemsProvider workItemsFilter, WorkDemandCalculator workDemandCalculator, IViolationDetector violationDetector, IWorkItemTransformer workItemTransformer, DependencyDefinitionTransformer dependencyTransformer, IAssignmentRestrictionTransformer assignmentRestrictionTransformer) {
        this.workItemsFilter = workItemsFilter;
        this.workDemandCalculator = workDemandCalculator;
        this.violationDetector = violationDetector;
        this.workItemTransformer = workItemTransformer;
        this.dependencyTransformer = dependencyTransformer;
        this.assignmentRestrictionTransformer = assignmentRestrictionTransformer;
    }

    /**
     * Wires the default collaborators; only the work item transformer receives the time
     * transformer.
     */
    public BacklogTransformer(ITimeTransformer timeTransformer) {
        this(new PriorizedWorkItemsProvider(), new WorkDemandCalculator(), new ViolationDetector(), new WorkItemTransformer(timeTransformer), new DependencyDefinitionTransformer(), new AssignmentRestrictionTransformer());
    }

    public IBacklog transformBacklog(SchedulingPlan plan, TeamsTransformationResult teamTransformationResult, ITimePlan timePlan, IProcessingDefinition processingDefinition) throws NoEstimatedWorkItemsDefinedException {
        LOGGER.debug("transform work items: %s", Joiner.on(",").join(plan.getWorkItems()));

        List<IProcessingItem> allProcessingItems = Lists.newArrayList();
        List<? extends SchedulingWorkItem> allWorkItems = plan.getWorkItems();
        // Only these items can become processing items, but the cycle and prerequisite checks
        // below still run over the full list of plan items.
        List<SchedulingWorkItem> sortedAndEstimatedItems = workItemsFilter.getValidSortedWorkItems(allWorkItems);
        // With nothing to schedule the call fails before any restriction or work demand is built.
        if (sortedAndEstimatedItems.isEmpty()) {
            LOGGER.warn("no estimated work items available");
            throw new NoEstimatedWorkItemsDefinedException();
        }

        Map<SchedulingWorkItem, Optional<AssignmentRestriction>> assignmentRestrictionMap = assignmentRestrictionTransformer.createAssignmentRestrictions(sortedAndEstimatedItems, teamTransformationResult);
        Set<IScheduleViolation> scheduleViolations = Sets.newHashSet();
        // Priority counter; it advances only for items that are actually emitted in the second
        // pass.
        int priority = 0;
        List<IProcessingStage> processingStages = processingDefinition.getProcessingStages();
        int maxResourcesPerStage = processingDefinition.getMaxResourcesPerStage();
        Map<SchedulingWorkItem, IAggregatedWorkPackage> validWorkMapping = Maps.newHashMap();
        // First pass. An item without a work demand is dropped without a violation, an item the
        // detector rejects is recorded as a violation, and only the rest enter validWorkMapping.
        for (SchedulingWorkItem workItem : sortedAndEstimatedItems) {
            Optional<IAggregatedWorkPackage> workDemand = workDemandCalculator.tryCreateWorkDemand(workItem, processingStages, plan.getPlanConfiguration().getPlanningUnit());
            if (!workDemand.isPresent()) {
                LOGGER.debug("no valid work demand for work item: %s", workItem);
                continue;
            }
            Optional<AssignmentRestriction> assignment = assignmentRestrictionMap.get(workItem);

            Optional<IScheduleViolation> scheduleViolation = violationDetector.tryFindViolation(workDemand.get(), workItem, assignment, teamTransformationResult, maxResourcesPerStage);
            if (scheduleViolation.isPresent()) {
                LOGGER.info("found violation for work item %s: %s", workItem, scheduleViolation);
                scheduleViolations.add(scheduleViolation.get());
            } else {
                validWorkMapping.put(workItem, workDemand.get());
            }
        }

        // calculate cycles & dependency violations
        Map<SchedulingWorkItem, Set<SchedulingWorkItem>> transitivePrerequisitesMap = TransformationUtils.calculateTransitivePrerequisites(Sets.newHashSet(allWorkItems), allWorkItems);

        // Prerequisites are resolved over all plan items, not only the filtered ones, so a cycle
        // running through an unfiltered item still marks its members.
        Set<SchedulingWorkItem> getItemsWithCyclicDependencies = getCyclics(transitivePrerequisitesMap);
        Set<IScheduleViolation> cycleViolations = createCycleViolations(getItemsWithCyclicDependencies);
        scheduleViolations.addAll(cycleViolations);
        // Runs after the cycle violations are added, so an item that transitively needs a cyclic
        // item is flagged too. Only items with a valid work demand are checked. Because the map is
        // transitive, one pass suffices: if A violates, B needs A and C needs B, then C's
        // prerequisites already contain A.
        Set<IScheduleViolation> dependencyViolations = createDependencyViolations(scheduleViolations, transitivePrerequisitesMap, validWorkMapping.keySet());
        scheduleViolations.addAll(dependencyViolations);

        // Raw bidirectional map from processing item to work item, through which the dependency
        // transformer translates work-item dependencies into links between processing items.
        HashBiMap map = HashBiMap.create(sortedAndEstimatedItems.size());
        for (SchedulingWorkItem workItem : sortedAndEstimatedItems) {
            // Second pass, in the same sorted order, keeps only items that have a work demand and
            // no violation of any kind.
            if (isViolating(workItem, scheduleViolations) || !validWorkMapping.containsKey(workItem)) {
                continue;
            }

            AssignmentRestriction assignmentRestriction = assignmentRestrictionMap.get(workItem).get();

            Set<SchedulingWorkItem> transitivePrerequisites = transitivePrerequisitesMap.get(workItem);

            // priority++ numbers emitted items consecutively: with sorted A, B, C and B violating,
            // A gets 0 and C gets 1.
            IProcessingItem transformed = workItemTransformer.transform(workItem, priority++, getTransitiveReleaseTime(workItem, transitivePrerequisites, plan), assignmentRestriction, validWorkMapping.get(workItem), timePlan);
            allProcessingItems.add(transformed);
            ((BiMap) map).put(transformed, workItem);
        }
        IDependencyDefinition dependencyDefinition = dependencyTransformer.createDependencyDefinition((BiMap) map, allWorkItems, timePlan);

        // Warnings come from the dependency definition alone; the violations collected above are
        // passed separately.
        Set<IScheduleWarning> scheduleWarnings = dependencyDefinition.getWarnings();
        return new Backlog(dependencyDefinition, scheduleViolations, scheduleWarnings, allProcessingItems);
    }

    /**
     * Matches by id, since the violations built in this class carry the id of the offending work
     * item. The id set is rebuilt on every call.
     */
    private boolean isViolating(SchedulingWorkItem workItem, Set<IScheduleViolation> scheduleViolations) {
        Set<String> violationIds = RmIdentifiableUtils.getIds(scheduleViolations);

        if (violationIds.contains(workItem.getId())) {
            return true;
        }
        return false;
    }

    /**
     * Produces one DependencyViolation for each given item whose transitive prerequisites share an
     * id with an existing violation.
     */
    private Set<IScheduleViolation> createDependencyViolations(Set<IScheduleViolation> scheduleViolations, Map<SchedulingWorkItem, Set<SchedulingWorkItem>> transitivePrerequisites, Set<SchedulingWorkItem> items) {
        Set<IScheduleViolation> dependencyViolations = Sets.newHashSet();

        // ids of all items with violations
        Set<String> violationIds = RmIdentifiableUtils.getIds(scheduleViolations);

        for (SchedulingWorkItem item : items) {
            Set<SchedulingWorkItem> prerequisites = transitivePrerequisites.get(item);

            Set<String> prereqIds = extractIds(prerequisites);
            if (!Sets.intersection(violationIds, prereqIds).isEmpty()) {
                dependencyViolations.add(new DependencyViolation(item.getId()));
            }
        }

        return dependencyViolations;
    }

    private Set<String> extractIds(Set<SchedulingWorkItem> prerequisites) {
        Set<String> ids = Sets.newHashSet();
        for (SchedulingWorkItem item : prerequisites) {
            ids.add(item.getId());
        }
        return ids;
    }

    private Set<IScheduleViolation> createCycleViolations(Set<SchedulingWorkItem> items) {
        Set<IScheduleViolation> scheduleViolations = Sets.newHashSet();
        for (SchedulingWorkItem item : items) {
            scheduleViolations.add(new CyclicDependencyViolation(item.getId()));
        }
        return scheduleViolations;
    }

    /**
     * An item is cyclic if it appears among its own transitive prerequisites, or if it and another
     * item each appear in the other's prerequisites. The second test compares every unordered pair
     * once, so the work grows quadratically with the number of items.
     */
    private Set<SchedulingWorkItem> getCyclics(Map<SchedulingWorkItem, Set<SchedulingWorkItem>> transitivePrerequisites) {
        Set<SchedulingWorkItem> cyclicItems = Sets.newHashSet();
        ArrayList<Map.Entry<SchedulingWorkItem, Set<SchedulingWorkItem>>> entryList = Lists.newArrayList(transitivePrerequisites.entrySet());
        for (int i = 0; i < entryList.size(); i++) {
            Map.Entry<SchedulingWorkItem, Set<SchedulingWorkItem>> entry1 = entryList.get(i);
            SchedulingWorkItem item1 = entry1.getKey();
            if (entry1.getValue().contains(item1)) {
                cyclicItems.add(item1);
            }
            // The last entry has no later partner, so the pair loop is skipped for it.
            if (i == entryList.size() - 1) {
                break;
            }
            for (int j = i + 1; j < entryList.size(); j++) {
                Map.Entry<SchedulingWorkItem, Set<SchedulingWorkItem>> entry2 = entryList.get(j);
                if (entry1.getValue().contains(entry2.getKey()) && entry2.getValue().contains(entry1.getKey())) {
                    cyclicItems.add(entry1.getKey());
                    cyclicItems.add(entry2.getKey());
                }
            }
        }
        return cyclicItems;
    }

    /**
     * Release time is the largest earliest start among the item, its parent and its transitive
     * prerequisites, or 0 when none is set. The parent only counts when the item has no earliest
     * start of its own. Own 30, parent 100 and prerequisite 50 gives 50; own unset, parent 100 and
     * prerequisites 50 and 200 gives 200.
     */
    private long getTransitiveReleaseTime(SchedulingWorkItem workItem, Set<SchedulingWorkItem> transitivePrerequisites, SchedulingPlan plan) {
        long maxReleaseTime = Optional.fromNullable(workItem.getEarliestStart()).or(0L);
        // The parent is looked up by id in the plan; when none is found the value stays unchanged.
        SchedulingWorkItem parent = plan.getWorkItem(workItem.getParentId()).orNull();
        if (parent != null && parent.getEarliestStart() != null && workItem.getEarliestStart() == null) {
            maxReleaseTime = Math.max(maxReleaseTime, parent.getEarliestStart().longValue());
        }
        for (SchedulingWorkItem prerequisite : transitivePrerequisites) {
            if (prerequisite.getEarliestStart() == null) {
                continue;
            }
            maxReleaseTime = Math.max(maxReleaseTime, prerequisite.getEarliestStart().longValue());
        }
        return maxReleaseTime;
    }

}
