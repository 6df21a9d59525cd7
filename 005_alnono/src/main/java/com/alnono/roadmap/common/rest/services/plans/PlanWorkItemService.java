/*
 * Serves REST endpoints for one plan's work items: reading them, filtering them, creating them and
 * ranking them. Each read endpoint first looks up the plan info and answers with a bad request if
 * the plan is unknown. It then loads work items through the persistence layer, converts them to a
 * RestWorkItem array with transferList, and responds through a ResponseBuilder that gets both the
 * client's expected plan version and the stored one. The getAll and getFiltered endpoints
 * overwrite item sort orders with the stored epic order unless native order is requested. The
 * addToPlan and rank endpoints delegate to SubCollectionUtils, and addToPlan supplies callbacks
 * for checks, parent linking, persisting and post-persist steps.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.filter.WorkItemSolutionFilter;
import com.alnono.roadmap.common.filter.WorkItemSolutionFilterResult;
import com.alnono.roadmap.common.rest.common.CommonRestService;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallbackAdapter;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestIdList;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.filter.RestWorkItemFilter;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItemFilterResult;
import com.alnono.roadmap.common.rest.services.workitems.WorkItemCommonOperationService;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintException;
import com.alnono.roadmap.common.rest.services.workitems.conversion.WorkItemConversionUtils;
import com.alnono.roadmap.common.rest.utils.WorkItemEnrichmentUtils;

import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path(value = "/plans/{id}/workitems")
public class PlanWorkItemService extends CommonRestService {

    /**
     * Returns only the epics of the plan whose ids are listed in the request body, which is why
     * this read uses POST rather than GET.
     */
    @POST
    @Path("/get")
    public Response getSpecificWorkItemsWithPost(@PathParam("id") final String planId,
            @QueryParam("planVersion") final String expectedPlanVersion,
            @QueryParam("replanning") final Boolean replanning, final RestIdList workItemIds) throws Exception {
        final PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
        if (planInfo == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        // A missing replanning query parameter counts as false.
        final boolean includeReplanning = (replanning != null) ? replanning : false;
        // The result is copied into a new list with the element type widened to IWorkItem, because
        // transferList takes a List of IWorkItem.
        final List<IWorkItem> workItems = Lists.<IWorkItem> newArrayList(data().workItems()
                .listEpicsForPlan(planId, includeReplanning, true, true, workItemIds.getIds()));
        final RestWorkItem[] list = transferList(RestWorkItem.class, IWorkItem.class, workItems, false);
        // The current plan version is passed twice: once so the builder can compare it against the
        // client's expected version, and once to return it with the payload.
        return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(), list);
    }

    @POST
    @Path("/getEpicStubs")
    public Response getEpicStubs(@PathParam("id") final String planId,
            @QueryParam("planVersion") final String expectedPlanVersion,
            @QueryParam("includeDone") final Boolean includeDone) throws Exception {
        return getFilteredWorkItemStubsByType(planId, expectedPlanVersion, WorkItems.Types.EPIC, includeDone);
    }

    @POST
    @Path("/getInitiativeStubs")
    public Response getInitiativeStubs(@PathParam("id") final String planId,
            @QueryParam("planVersion") final String expectedPlanVersion,
            @QueryParam("includeDone") final Boolean includeDone) throws Exception {
        return getFilteredWorkItemStubsByType(planId, expectedPlanVersion, WorkItems.Types.INITIATIVE, includeDone);
    }

    /**
     * Shared by the epic and initiative stub endpoints, which differ only in the WorkItems.Types
     * constant passed as type. The includeDone flag is passed through unchanged, so it may be
     * null.
     */
    private Response getFilteredWorkItemStubsByType(final String planId, final String expectedPlanVersion, Integer type,
            final Boolean includeDone) throws Exception {
        final PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
        if (planInfo == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        final List<IWorkItem> workItems = data().workItems().listWorkItemStubsWithType(planId, type, includeDone);

        final RestWorkItem[] list = transferList(RestWorkItem.class, IWorkItem.class, workItems, false);
        return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(), list);
    }

    /**
     * Runs a client-supplied filter over the plan's epics. The filter object is modified in place
     * and echoed back inside the result, so the client sees the id lists that were actually
     * applied.
     */
    @POST
    @Path("/filter")
    public Response getFiltered(@PathParam("id") final String planId,
            @QueryParam("planVersion") final String expectedPlanVersion,
            @QueryParam("replanning") final Boolean replanning,
            @QueryParam("nativeOrder") final Boolean useNativeOrder, final RestWorkItemFilter filter)
            throws Exception {
        final PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
        if (planInfo == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        // The release, team and stage id lists in the filter are replaced by whatever
        // existingSubset returns for them. This happens before the solution filter and the epic
        // query, so both of those read the updated lists.
        final List<String> releases = data().releases().existingSubset(filter.getReleaseIds());
        final List<String> teams = data().teams().existingSubset(filter.getTeamIds());
        final List<String> stages = data().stages().existingSubset(filter.getStageIds());

        filter.setReleaseIds(releases);
        filter.setTeamIds(teams);
        filter.setStageIds(stages);

        // This must run after the setters above, because it reads the same filter object and would
        // otherwise see the original id lists.
        WorkItemSolutionFilterResult solutionFilterResult = WorkItemSolutionFilter.applySolutionFilter(planId, filter);

        Boolean includeReplanning = replanning != null && replanning;

        final List<IWorkItem> workItems = Lists.<IWorkItem> newArrayList(data().workItems()
                .listEpicsForPlanAndFilter(planId, filter, solutionFilterResult, includeReplanning, true));

        // Native order is used only when nativeOrder is explicitly true. In every other case the
        // stored epic sort order is applied. If showCompleted is null, includeDone stays false and
        // getEpicsSortOrder receives true as its second argument.
        if (useNativeOrder == null || !useNativeOrder) {
            boolean includeDone = false;
            if (filter.getShowCompleted() != null) {
                includeDone = filter.getShowCompleted();
            }
            Map<String, Long> epicsSortOrder = data().workItems().getEpicsSortOrder(planId, !includeDone);
            setEpicSortOrderRecursive(workItems, epicsSortOrder);
        }

        // This count covers the whole plan and ignores the filter, so the client can show the
        // filtered list against a plan total.
        Long totalWorkItemCount = Context.getPersistenceLayer().workItems().countAllForPlan(planId);
        final RestWorkItem[] list = transferList(RestWorkItem.class, IWorkItem.class, workItems, includeReplanning);
        final RestWorkItemFilterResult retVal = new RestWorkItemFilterResult(filter, list, totalWorkItemCount);
        return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(), retVal);
    }

    /**
     * Returns every work item of the plan, not only those matching a filter or an id list.
     */
    @GET
    public Response getAll(@PathParam("id") final String planId,
            @QueryParam("planVersion") final String expectedPlanVersion,
            @QueryParam("replanning") final Boolean replanning,
            @QueryParam("nativeOrder") final Boolean useNativeOrder) throws Exception {
        final PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
        if (planInfo == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        Boolean includeReplanning = (replanning != null) && replanning;
        final List<IWorkItem> workItems = Lists.<IWorkItem> newArrayList(data().workItems()
                .listWorkItemsForPlan(planId, includeReplanning, true, true));

        if (useNativeOrder == null || !useNativeOrder) {
            // Unlike getFiltered, this always passes false as the second argument and ignores any
            // completed-items setting.
            Map<String, Long> epicsSortOrder = data().workItems().getEpicsSortOrder(planId, false);
            setEpicSortOrderRecursive(workItems, epicsSortOrder);
        }

        final RestWorkItem[] list = transferList(RestWorkItem.class, IWorkItem.class, workItems, includeReplanning);
        return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(), list);
    }

    /**
     * Adds a new work item to the plan, and optionally under a parent work item. The parent and
     * its child count are captured before the add, so that after persisting the code can tell
     * whether the new item is the parent's first child.
     */
    @POST
    public Response addToPlan(@PathParam("id") final String planId,
            @QueryParam("planVersion") final String expectedPlanVersion, final RestWorkItem newWorkItem)
            throws Exception {
        final String newItemParentId = newWorkItem.getParentId();
        // With no parent id, no parent is loaded and the child count is 0. The first-child
        // reaction further down is then skipped, because it also requires a non-null parent.
        final IWorkItem newItemParentOnRequestStart = (newItemParentId != null) ? Context.getPersistenceLayer()
                .workItems().get(newItemParentId) : null;
        final int newItemParentChildCountOnStart = (newItemParentOnRequestStart != null) ? newItemParentOnRequestStart
                .getChildren().size() : 0;

        // The sort-order range is chosen from the new item's type, so items of different types are
        // ordered in separate ranges.
        final String sortOrderId = WorkItems.OrderRangeIdentifiers.forType(newWorkItem.getType());
        return SubCollectionUtils.handleAddEntityToCollection(AOWorkItem.class, IPlan.class, sortOrderId,
                data().plans().get(planId), newWorkItem, expectedPlanVersion,
                new SubCollectionUtilsCallbackAdapter<IPlan, IWorkItem, RestWorkItem>() {
                    // Extends the default modification result by attaching the enriched
                    // RestWorkItem for the stored id as its data.
                    @Override
                    public ModificationResult buildModificationResult(IWorkItem stored) throws Exception {
                        ModificationResult result = super.buildModificationResult(stored);
                        RestWorkItem additionalData = WorkItemEnrichmentUtils.getEnriched(planId, stored.getId());
                        result.setData(additionalData);
                        return result;
                    }

                    // Returns null when the request passes both checks. Otherwise it returns the
                    // bad request response: one for a missing type, or one carrying the message
                    // from the constraint checker.
                    @Override
                    public Response preOperationChecks() throws Exception {
                        if (newWorkItem.getType() == null) {
                            return ResponseBuilder.badRequest(RestMessaging.error("no type specified"));
                        }
                        try {
                            WorkItemConstraintChecker.checkAddAllowed(newWorkItem);
                        } catch (WorkItemConstraintException ex) {
                            return ResponseBuilder.badRequest(ex.getRestMessage());
                        }
                        return null;
                    }

                    // The plan is always set. The work item parent is set only when the request
                    // named a parent that was found at request start.
                    @Override
                    public void setParent(IPlan parent, IWorkItem entity) {
                        if (newItemParentOnRequestStart != null) {
                            entity.setParent(newItemParentOnRequestStart);
                        }
                        entity.setPlan(parent);
                    }

                    @Override
                    public IWorkItem persist(IWorkItem entity) throws PersistenceException {
                        return PlanWorkItemService.data().workItems().persist(entity);
                    }

                    // The common post-persist handling runs first. Then, if the parent had zero
                    // children when the request began, the parent is handled as having just
                    // received its first child. For example, a parent with 0 children triggers
                    // this reaction, while a parent with 3 children does not.
                    @Override
                    public void afterPostPersisting(RestWorkItem rest, IWorkItem entity) throws Exception {
                        WorkItemCommonOperationService.onAfterPostPersisting(rest, entity);
                        if (newItemParentOnRequestStart != null && newItemParentChildCountOnStart == 0) {
                            WorkItemConversionUtils.reactToCreationOfFirstChild(newItemParentId);
                        }
                    }

                    @Override
                    public IWorkItem get(String id) throws Exception {
                        return PlanWorkItemService.data().workItems().get(id);
                    }

                });
    }

    /**
     * Reorders work items within the plan. The sort-order range comes from the type of the first
     * element in the rank request.
     */
    @PUT
    @Path("/rank")
    public Response rank(@PathParam("id") final String planId,
            @QueryParam("planVersion") final String expectedPlanVersion, final RestRank rank) throws Exception {
        final String sortOrderId;
        // Any exception here is answered as entity not found. That covers an empty element list,
        // because get(0) throws, as well as any failure while looking up the first item's type.
        try {
            String firstId = rank.getElementIds().get(0).getId();
            sortOrderId = WorkItems.OrderRangeIdentifiers.forType(Context.getPersistenceLayer().workItems()
                    .getWorkItemType(firstId));
        } catch (Exception ex) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }
        return SubCollectionUtils.rankEntity(AOWorkItem.class, IPlan.class, planId, data().workItems(), sortOrderId,
                rank, expectedPlanVersion);
    }

    /**
     * Walks the item tree depth first. Each item whose id is a key in epicsSortOrder gets that
     * value as its sort order, and all other items keep their existing sort order. Children are
     * visited whether or not their parent matched.
     */
    private static void setEpicSortOrderRecursive(List<? extends IWorkItem> workItems,
            Map<String, Long> epicsSortOrder) {
        // A null child list ends recursion on that branch.
        if (workItems == null) {
            return;
        }
        for (IWorkItem workItem : workItems) {
            if (epicsSortOrder.containsKey(workItem.getId())) {
                workItem.setSortOrder(epicsSortOrder.get(workItem.getId()));
            }
            setEpicSortOrderRecursive(workItem.getChildren(), epicsSortOrder);
        }
    }
}
