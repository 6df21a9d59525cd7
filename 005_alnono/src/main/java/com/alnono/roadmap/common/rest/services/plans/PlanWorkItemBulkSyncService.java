package com.alnono.roadmap.common.rest.services.plans;

import com.google.common.base.Optional;
import com.google.common.base.Throwables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.IRoadmapExtensionCallback;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.RestBulkItemResult;
import com.alnono.roadmap.common.rest.entities.common.RestItemResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessage;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulkSync;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.Solution;
import com.alnono.roadmap.common.utils.stages.StagePercentageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * REST endpoint that pushes the requested work items of a plan to every roadmap extension. It
 * reports a separate result for each id, so one failing item does not stop the rest.
 */
@Path(value = "/plans/{id}/workitems/bulk/sync")
public class PlanWorkItemBulkSyncService extends CommonWorkItemService {

    private static final Logger LOGGER = LoggerFactory.getLogger(PlanWorkItemBulkSyncService.class);

    @POST
    public Response syncWorkitems(@PathParam("id") final String planId, final RestWorkItemBulkSync config)
            throws Exception {

        // The plan's existence is checked before permissions, so an unknown plan id returns a bad
        // request rather than a permission failure.
        if (!data().plans().exists(planId)) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        PermissionUtil.checkPlanPermissions(planId);

        final List<IStage> stages = Context.getPersistenceLayer().stages().listCustom(planId);
        final Map<String, Double> stagePercentages = StagePercentageUtil.computeStagePercentages(stages);

        final String planningUnit = Context.getPersistenceLayer().plans().getPlanConfiguration(planId)
                .getPlanningUnit();

        final Optional<Solution> solution = Scheduling.getSolutionForPlan(planId);

        // Only epics are listed here. The requested ids may sit at any depth below them, which is
        // why the tree is walked next.
        final List<? extends IWorkItem> workItems = Context.getPersistenceLayer().workItems()
                .listEpicsForPlan(planId, false, true, false, config.getIds());
        // Ids that match no work item have no entry in this map. The loop below then passes null
        // for them to the extensions.
        final Map<String, IWorkItem> idToWorkItemMap = mapIdsToWorkItems(workItems, config.getIds());

        final RestBulkItemResult result = new RestBulkItemResult();

        if (config.getSyncDueDate()) {
            // A missing solution only adds a global warning. The sync still runs, and the
            // extensions receive the absent or empty solution.
            if (!solution.isPresent() || (solution.isPresent() && solution.get().getPlanSolution() == null)) {
                LOGGER.warn("Cannot sync estimates to JIRA because there is no solution.");
                result.addGlobalWarning(new RestMessage("warning", "sync-estimates-no-solution"));
            }
        }

        // Only the requested items that were found are checked, so links from other work items in
        // the plan are ignored.
        final List<RestMessage> multipleLinkWarnings = checkForDuplicateIssueLinks(idToWorkItemMap);
        if (multipleLinkWarnings != null) {
            result.addGlobalWarnings(multipleLinkWarnings);
        }

        // Results follow the request ids in their given order, including repeated ids and ids that
        // were not found.
        for (final String id : config.getIds()) {
            final List<RestMessage> warnings = Lists.newArrayList();
            try {
                Context.forAllExtensions(new IRoadmapExtensionCallback() {

                    @Override
                    public void execute(IRoadmapExtension extension) throws Exception {
                        List<RestMessage> messages = extension.getWorkitemExtension().syncToExtention(
                                idToWorkItemMap.get(id), config, planningUnit, stages, stagePercentages, solution);
                        if (messages != null) {
                            warnings.addAll(messages);
                        }
                    }
                });
                // An item with no warnings gets null rather than an empty list.
                result.addResult(new RestItemResult(id, null, warnings.size() > 0 ? warnings : null));
            } catch (Exception e) {
                LOGGER.warn("Failed to sync issue " + idToWorkItemMap.get(id) + " to JIRA.", e);
                final Throwable rootCause = Throwables.getRootCause(e);
                // The deepest cause is reported because it usually names the real failure. A cause
                // without a message falls back to a fixed text.
                final String message = rootCause != null ? rootCause.getMessage() : null;
                result.addResult(new RestItemResult(id, message != null ? message : "Unknown exception"));
            }
        }
        return new ResponseBuilder().ok(result);
    }

    /**
     * Maps the work items from a list of epics to a new map that only contains those
     * work items whose ids are referenced in a list of ids.
     * 
     * @param workItems
     *            The list of work items that will be filtered by id
     * @param requiredIds
     *            The list of ids
     * @return The map that contains a map from a work item id to its {@link IWorkItem}
     */
    private static final Map<String, IWorkItem> mapIdsToWorkItems(final List<? extends IWorkItem> workItems,
            final List<String> requiredIds) {
        final Map<String, IWorkItem> retVal = new HashMap<>();
        // Null or empty ids yield an empty map, and the tree is then never walked.
        if (requiredIds != null && requiredIds.size() > 0) {
            for (IWorkItem epic : workItems) {
                retVal.putAll(mapAllChildIds(epic, requiredIds));
            }
        }
        return retVal;
    }

    /**
     * Collects the work item and all of its descendants whose ids are in {@code requiredIds}.
     * 
     * @param workItem
     *            The parent
     * @param requiredIds
     *            The list of ids
     * @return A map from the work item id to its {@link IWorkItem}
     */
    private static final Map<String, IWorkItem> mapAllChildIds(final IWorkItem workItem,
            final List<String> requiredIds) {
        // Depth-first walk of the whole subtree. A match at any depth is kept even when its
        // ancestors were not requested.
        final Map<String, IWorkItem> retVal = new HashMap<>();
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

    /**
     * Checks whether the same JIRA issue is linked from multiple work items and issues a
     * warning for each such issue.
     * 
     * @param workItemMap
     *            The work items to check, keyed by id
     * @return The warning messages if the same JIRA issue is linked from multiple
     *         roadmap work items, otherwise {@code null}.
     */
    private static final List<RestMessage> checkForDuplicateIssueLinks(final Map<String, IWorkItem> workItemMap) {
        // Emits one warning per link shared by two or more items. For example, items A, B and C
        // all linking X give one warning for X, not two.
        final List<RestMessage> retVal = Lists.newArrayList();

        final Set<String> links = Sets.newHashSet();
        final Set<String> duplicates = Sets.newHashSet();

        for (IWorkItem item : workItemMap.values()) {
            for (final IExtensionLink link : item.getExtensionLinks()) {
                final String extensionLink = link.getExtensionLink();
                if (links.contains(extensionLink)) {
                    if (!duplicates.contains(extensionLink)) {
                        final RestMessage msg = new RestMessage("warning", "sync-duplicate-issue-link");
                        msg.setData(extensionLink);
                        retVal.add(msg);
                        duplicates.add(extensionLink);
                    }
                } else {
                    links.add(extensionLink);
                }
            }
        }
        // Returns null rather than an empty list when there are no duplicates, and the caller
        // checks for null.
        return retVal.size() > 0 ? retVal : null;
    }

}
