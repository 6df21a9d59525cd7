/*
 * Pushes a chosen set of plan work items out to an external system through WorkItemExtension and
 * gathers per-item and plan-wide messages into a SyncOperationResult. syncWorkitems first loads
 * the plan's stages, their percentages, the planning unit and, if one exists, the current schedule
 * solution. It then finds the requested items by walking the loaded work item trees and checks
 * them for duplicate issue links. Each id is synced in turn, with failures caught per item, and
 * two repeated per-item messages are folded into single plan-wide warnings through a map shared
 * across the loop. The handler keeps no state between calls.
 */
package com.alnono.roadmap.common.handlers.sync.workitems;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;
import com.alnono.roadmap.common.handlers.sync.SyncOperationResult;
import com.alnono.roadmap.common.handlers.sync.SyncUtils;
import com.alnono.roadmap.common.scheduling.Calculation;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.common.utils.stages.StagePercentageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WorkItemSyncServiceHandlerImpl implements WorkItemSyncServiceHandler {
    private static final Log LOGGER = Log.with(WorkItemSyncServiceHandler.class);

    private final AnalyticsExtension analyticsExtension;
    private final PortfolioPlanPersistence planPersistence;
    private final PortfolioWorkItemPersistence workItemPersistence;
    private final PortfolioStagePersistence stagePersistence;
    private final WorkItemExtension workItemExtension;
    private final Scheduling scheduling;

    public WorkItemSyncServiceHandlerImpl(PortfolioPlanPersistence planPersistence, PortfolioWorkItemPersistence workItemPersistence, PortfolioStagePersistence stagePersistence, AnalyticsExtension analyticsExtension, WorkItemExtension workItemExtension, Scheduling scheduling) {
        this.scheduling = scheduling;
        this.analyticsExtension = analyticsExtension;
        this.planPersistence = planPersistence;
        this.workItemPersistence = workItemPersistence;
        this.stagePersistence = stagePersistence;
        this.workItemExtension = workItemExtension;
    }

    @Override
    public SyncOperationResult syncWorkitems(EntityContext<IPlan> entityContext, ValidatedWorkItemSyncConfiguration config) throws Exception {
        // A null config yields an empty result without publishing analytics or touching
        // persistence.
        if(config == null) {
            LOGGER.debug("nothing to do for request configuration");
            return SyncOperationResult.EMPTY;
        }

        // Published before any data is loaded, so the event is sent even if a later step throws
        // out of this method.
        analyticsExtension.publishSyncWorkItemsEvent(config.isAssigneeSynced(), config.isDueDateSynced(), config.isEstimateSynced(), config.getWorkItemIds().size());

        final String planId = entityContext.getEntityId();

        // fetch overall data
        final List<IStage> stages = stagePersistence.listCustom(planId);
        final Map<String, Double> stagePercentages = StagePercentageUtil.computeStagePercentages(stages);
        final String planningUnit = planPersistence.getPlanConfiguration(planId).getPlanningUnit();

        // fetch work items
        final List<? extends IWorkItem> workItems = workItemPersistence.listPlainWorkItemsForPlanForIds(planId, config.getWorkItemIds(), false);
        // Ids that are not found in the loaded trees have no entry here, so the loop below passes
        // null for them to syncToExtention.
        final Map<String, IWorkItem> idToWorkItemMap = mapIdsToWorkItems(workItems, config.getWorkItemIds());

        // extract plan solution if possible (might be null)
        final IPlanSolution solution = tryExtractPlanSolution(planId).orNull();

        SyncOperationResult.Impl result = new SyncOperationResult.Impl();
        // A missing solution is only a warning: syncing continues and a null solution is handed to
        // each item's sync.
        if (config.isDueDateSynced() && solution == null) {
            LOGGER.warn("Cannot sync estimates to JIRA because there is no solution.");
            result.addGlobalWarning("sync-estimates-no-solution");
        }

        // check for duplicate links
        final DuplicateWorkItemLinkDetailsProvider detailsProvider = new DuplicateWorkItemLinkDetailsProvider();
        // Duplicate links are checked over the found items only, and these violations are added
        // before any item is synced.
        final List<ViolationMessage> multipleLinkWarnings = SyncUtils.checkForDuplicateIssueLinks(idToWorkItemMap.values(), detailsProvider);
        result.addGlobalViolations(multipleLinkWarnings);

        // sync the work items
        final Map<String, ViolationMessage> globalMessages = Maps.newHashMap();
        // Ids are processed in the order given by the configuration, not the order in which
        // persistence returned the items.
        for (String id : config.getWorkItemIds()) {
            // Marked as processed before syncing, so items whose sync throws are still reported as
            // processed.
            result.addProcessedItem(id);
            List<ViolationMessage> violations = Lists.newArrayList();
            try {
                List<ViolationMessage> messages = workItemExtension.syncToExtention(idToWorkItemMap.get(id), config, planningUnit, stages, stagePercentages, solution);
                if (messages != null) {
                    // Strips the two plan-wide message kinds out of this item's list; a null
                    // return means nothing item-specific remained.
                    List<ViolationMessage> cleartedMessages = aggregateMessages(globalMessages, messages);
                    if (cleartedMessages != null) {
                        violations.addAll(cleartedMessages);
                    }
                }
                // Items with no remaining messages get no violation entry at all.
                if (violations.size() > 0) {
                    result.setItemViolations(id, violations);
                }
            } catch (Exception e) {
                LOGGER.warn("Failed to sync issue " + idToWorkItemMap.get(id) + " to JIRA.", e);
                Throwable rootCause = Throwables.getRootCause(e);

                // The root cause's message becomes the violation text, with a fixed text used when
                // it has none, so a failing item always gets exactly one "error" violation.
                String message = rootCause != null ? rootCause.getMessage() : null;
                result.setItemViolations(id, Lists.<ViolationMessage>newArrayList(new ViolationMessage.Impl("error",
                        message != null ? message : "Unknown exception")));
            }
        }
        // Added once after the loop, so each filtered message appears at most once for the whole
        // run, however many items raised it.
        result.addGlobalViolations(globalMessages.values());

        return result;
    }

    /**
     * Absent when scheduling has no calculation for the plan or the calculation carries no
     * solution.
     */
    private Optional<IPlanSolution> tryExtractPlanSolution(String planId) {
        Calculation calculation = scheduling.getSolutionForPlan(planId).orNull();
        if (calculation == null) {
            return Optional.absent();
        }
        return Optional.fromNullable(calculation.getPlanSolution());
    }

    /**
     * Splits messages by their text. The two texts in messagesFilter go into globalMessages keyed
     * by text, keeping the first message seen for each; all other messages are returned. Example:
     * item 1 returns [time-tracking-disabled, X] and item 2 returns [time-tracking-disabled].
     * globalMessages ends with one entry, item 1 gets [X] and item 2 gets null.
     */
    private static List<ViolationMessage> aggregateMessages(Map<String, ViolationMessage> globalMessages, List<ViolationMessage> messages) {
        List<ViolationMessage> clearedMessages = Lists.newArrayList();
        Set<String> messagesFilter = Sets.newHashSet("sync-time-tracking-disabled", "sync-story-points-field-missing");

        for (ViolationMessage message : messages) {
            String plainMessage = message.getMessage();
            if (messagesFilter.contains(plainMessage)) {
                if (!globalMessages.containsKey(plainMessage)) {
                    globalMessages.put(plainMessage, message);
                }
            } else {
                clearedMessages.add(message);
            }
        }
        return clearedMessages.size() > 0 ? clearedMessages : null;
    }

    /**
     * Returns an empty map when requiredIds is null or empty, without looking at the items.
     * Otherwise it merges the matches found under each top-level item, and a later match for the
     * same id overwrites an earlier one.
     */
    private static final Map<String, IWorkItem> mapIdsToWorkItems(final List<? extends IWorkItem> workItems, final List<String> requiredIds) {
        Map<String, IWorkItem> retVal = new HashMap<>();
        if (requiredIds != null && requiredIds.size() > 0) {
            for (IWorkItem workItem : workItems) {
                retVal.putAll(mapAllChildIds(workItem, requiredIds));
            }
        }

        return retVal;
    }

    /**
     * Depth-first search of workItem and all its descendants, keeping only those whose id is in
     * requiredIds. Example: A has child B, which has child C; with requiredIds [C, A] the result
     * is {C: C, A: A}. Each child is checked here and again as the root of its own recursive call,
     * so a match is put twice with the same value. requiredIds is a List, so each contains call
     * scans it.
     */
    private static final Map<String, IWorkItem> mapAllChildIds(final IWorkItem workItem, final List<String> requiredIds) {
        Map<String, IWorkItem> retVal = new HashMap<>();
        for (IWorkItem child : workItem.getChildren()) {
            if (requiredIds.contains(child.getId())) {
                retVal.put(child.getId(), child);
            }
            retVal.putAll(mapAllChildIds(child, requiredIds));
        }

        if (requiredIds.contains(workItem.getId())) {
            retVal.put(workItem.getId(), workItem);
        }

        return retVal;
    }
}
