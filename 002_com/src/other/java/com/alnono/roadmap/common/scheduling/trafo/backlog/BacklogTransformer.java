/*
 * Converts a scheduling plan's work items into an IBacklog for the scheduler. transformBacklog
 * applies default story and epic estimates, keeps the valid items in priority order, and fails
 * when none remain. It then computes each item's transitive prerequisites and flags cycles. Each
 * item is transformed into a processing item with a rising priority and a transitive earliest
 * start, and any item-level violations are recorded. Items whose prerequisites carry a violation
 * get a DependencyViolation, only items without a violation id feed the dependency definition, and
 * that definition's warnings go into the backlog with all violations.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.SchedulingConfig;
import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.NoEstimatedWorkItemsDefinedException;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformationResult;
import com.alnono.roadmap.scheduling.data.dep.IDependencyDefinition;
import com.alnono.roadmap.scheduling.data.problem.DependencyViolation;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class BacklogTransformer {

    private static final Log LOGGER = Log.with(BacklogTransformer.class);

    private final PriorizedWorkItemsProvider workItemsFilter;
    private final WorkItemTransformer workItemTransformer;
    private final DefaultEstimatesApplier defaultEstimatesApplier;
    private final DependencyDefinitionTransformer dependencyTransformer;
    private final TransitiveEarliestStartTimeCalculator releaseTimeCalculator = new TransitiveEarliestStartTimeCalculator();
    private final CylceViolationDetector cylceViolationDetector = new CylceViolationDetector();

    public BacklogTransformer(PriorizedWorkItemsProvider workItemsFilter,
                              WorkItemTransformer workItemTransformer,
                              DependencyDefinitionTransformer dependencyTransformer,
                              DefaultEstimatesApplier defaultEstimatesApplier) {

        this.workItemsFilter = workItemsFilter;
        this.workItemTransformer = workItemTransformer;
        this.dependencyTransformer = dependencyTransformer;
        this.defaultEstimatesApplier = defaultEstimatesApplier;
    }

    /**
     * Builds the default collaborators, passing the time transformer and config to the work item
     * transformer.
     */
    public BacklogTransformer(ITimeTransformer timeTransformer, SchedulingConfig schedulingConfig) {
        this(
                new PriorizedWorkItemsProvider(),
                new WorkItemTransformer(timeTransformer, schedulingConfig),
                new DependencyDefinitionTransformer(),
                new DefaultEstimatesApplier());
    }

    public IBacklog transformBacklog(SchedulingPlan plan, TeamsTransformationResult teamTransformationResult,
                                     ITimePlan timePlan, IProcessingDefinition processingDefinition) throws NoEstimatedWorkItemsDefinedException {
        LOGGER.debug("transform work items: %s", Joiner.on(",").join(plan.getWorkItems()));

        // Unestimated leaf items get the plan's default story or epic estimate, so they can count
        // as estimated in the filtering step that follows.
        List<? extends SchedulingWorkItem> allWorkItems = defaultEstimatesApplier.decorateUnestimatedLeafItems(
                plan.getWorkItems(),
                plan.getPlanConfiguration().getDefaultStoryEstimate(),
                plan.getPlanConfiguration().getDefaultEpicEstimate());


        List<SchedulingWorkItem> sortedAndEstimatedItems = workItemsFilter.getValidSortedWorkItems(allWorkItems);

        // With no item left there is nothing to schedule, so the whole transformation aborts.
        if (sortedAndEstimatedItems.isEmpty()) {
            LOGGER.warn("no estimated work items available");
            throw new NoEstimatedWorkItemsDefinedException();
        }

        Set<IScheduleViolation> violations = Sets.newHashSet();

        // Prerequisites are computed over all plan items, not only the filtered ones, so chains
        // and cycles through skipped items are still seen.
        Map<SchedulingWorkItem, Set<SchedulingWorkItem>> transitivePrerequisitesMap = TransformationUtils
                .calculateTransitivePrerequisites(Sets.<SchedulingWorkItem>newHashSet(plan.getWorkItems()), plan.getWorkItems());

        violations.addAll(cylceViolationDetector.createCycleViolations(transitivePrerequisitesMap));

        BiMap<IProcessingItem, SchedulingWorkItem> itemMapping = HashBiMap.create(sortedAndEstimatedItems.size());

        // Priority follows the sorted order: the post-increment passes the current value, so the
        // first item gets 0, the next 1, and so on.
        int priority = 0;
        for (SchedulingWorkItem workItem : sortedAndEstimatedItems) {

            WorkItemTransformationResult transformationResult =
                    workItemTransformer.transform(
                            workItem,
                            priority++,
                            releaseTimeCalculator.getTransitiveEarliestStart(workItem, transitivePrerequisitesMap.get(workItem), plan),
                            timePlan,
                            processingDefinition,
                            teamTransformationResult);

            // An item with violations gets no entry in the mapping; only its violations are kept
            // for the backlog.
            if (!transformationResult.getViolations().isEmpty()) {
                LOGGER.info("found violation for work item %s", workItem);
                violations.addAll(transformationResult.getViolations());
            } else {
                // The processing item is read unchecked, so it has to be present whenever no
                // violation was reported.
                IProcessingItem pi = transformationResult.getProcessingItem().get();
                itemMapping.put(pi, workItem);
            }
        }

        // add dependency violations
        violations.addAll(createDependencyViolations(violations, transitivePrerequisitesMap, sortedAndEstimatedItems));

        //for the dependency definition, we want to filter out all further work items (as we already have a violation on them)
        IDependencyDefinition dependencyDefinition = dependencyTransformer
                .createDependencyDefinition(filterValidMapping(itemMapping, violations), plan.getWorkItems(), timePlan);

        Set<IScheduleWarning> scheduleWarnings = dependencyDefinition.getWarnings();

        // The backlog carries both the collected violations and the warnings produced while
        // building the dependency definition.
        IBacklog backlog = Backlog.createInstance(dependencyDefinition, violations, scheduleWarnings);
        return backlog;
    }

    private BiMap<IProcessingItem, SchedulingWorkItem> filterValidMapping(BiMap<IProcessingItem, SchedulingWorkItem> mapping,
                                                                          Set<IScheduleViolation> violations) {
        // Entries are matched to violations by the processing item's id, so a violation on id "X"
        // drops the entry whose processing item has id "X", including items flagged only by cycle
        // or dependency checks.
        BiMap<IProcessingItem, SchedulingWorkItem> filtered = HashBiMap.create(mapping.size());
        Set<String> violationIds = RmIdentifiableUtils.getIds(violations);
        for (Map.Entry<IProcessingItem, SchedulingWorkItem> entry : mapping.entrySet()) {
            if (!violationIds.contains(entry.getKey().getId())) {
                filtered.put(entry.getKey(), entry.getValue());
            }
        }
        return filtered;
    }

    private Set<IScheduleViolation> createDependencyViolations(Set<IScheduleViolation> scheduleViolations,
                                                               Map<SchedulingWorkItem, Set<SchedulingWorkItem>> transitivePrerequisites,
                                                               Collection<SchedulingWorkItem> items) {
        Set<IScheduleViolation> dependencyViolations = Sets.newHashSet();

        // Violations are compared with prerequisites by id, since each violation here is built
        // from a work item id.
        Set<String> violationIds = RmIdentifiableUtils.getIds(scheduleViolations);

        for (SchedulingWorkItem item : items) {
            Set<SchedulingWorkItem> prerequisites = transitivePrerequisites.get(item);
            Set<String> prereqIds = RmIdentifiableUtils.getIds(prerequisites);

            // Example: if B carries a violation and C's transitive prerequisites are {A, B}, C
            // gets a DependencyViolation and is later left out of the dependency definition.
            if (!Sets.intersection(violationIds, prereqIds).isEmpty()) {
                IScheduleViolation scheduleViolation = new DependencyViolation(item.getId());
                dependencyViolations.add(scheduleViolation);
            }
        }

        return dependencyViolations;
    }
}
