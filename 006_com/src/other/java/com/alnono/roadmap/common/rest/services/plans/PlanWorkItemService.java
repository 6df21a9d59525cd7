/*
 * JAX-RS resource for reading, adding and ranking the work items of one plan, addressed by the
 * plan id in the path. Read endpoints look up the plan info first and answer bad request with
 * entity-not-found when it is missing. They then load work items through the data layer, convert
 * them with transferList into a RestWorkItem array, and answer through a ResponseBuilder given
 * both the client's expected plan version and the current one. Unless native order is asked for,
 * the list endpoints overwrite item sort orders from the epic sort order map, walking children
 * recursively. Adding and ranking hand the work to SubCollectionUtils, keyed by a sort order range
 * that depends on the work item type.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.filter.WorkItemSolutionFilter;
import com.alnono.roadmap.common.filter.WorkItemSolutionFilterResult;
import com.alnono.roadmap.common.rest.common.CommonRestService;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallbackAdapter;
import com.alnono.roadmap.common.rest.entities.common.RestIdList;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.RestVersionedId;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.filter.RestWorkItemFilter;
import com.alnono.roadmap.common.rest.entities.progress.RestProgressConfiguration;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItemFilterResult;
import com.alnono.roadmap.common.rest.services.workitems.WorkItemCommonOperationService;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintException;
import com.alnono.roadmap.common.rest.services.workitems.conversion.WorkItemConversionUtils;

import java.util.List;
import java.util.Map;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/plans/{id}/workitems")
public class PlanWorkItemService extends CommonRestService
{
	/**
	 * Returns plain work items of the plan for the ids in the request body, as an array in the
	 * body of the response.
	 */
	@POST
	@Path("/get")
	public Response getSpecificWorkItemsWithPost(@PathParam("id") String planId, @QueryParam("replanning") Boolean replanning, @QueryParam("planVersion") final String expectedPlanVersion, RestIdList workItemIds) throws Exception {
		PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
		if (planInfo == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}
		// A missing replanning parameter is read as false.
		boolean includeReplanning = Optional.fromNullable(replanning).or(false);

		List<IWorkItem> workItems = Lists.newArrayList(data().workItems().listPlainWorkItemsForPlanForIds(planId, workItemIds.getIds(), includeReplanning));
		RestWorkItem[] list = transferList(RestWorkItem.class, IWorkItem.class, workItems, includeReplanning);
		return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(), list);
	}

	/**
	 * Returns the plan's full work items that match the filter, together with the filter, the
	 * total work item count and the plan's progress configuration.
	 */
	@POST
	@Path("/filter")
	public Response getFiltered(@PathParam("id") String planId, @QueryParam("planVersion") final String expectedPlanVersion, @QueryParam("replanning") Boolean replanning, @QueryParam("nativeOrder") Boolean useNativeOrder, RestWorkItemFilter filter) throws Exception
    {
        PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
        if (planInfo == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

		// Release, team and stage ids that no longer exist are dropped, and the filter is changed
		// in place. The result built below carries this same filter, so the response echoes the
		// pruned ids, not the ones that were sent.
		List<String> releases = data().releases().existingSubset(filter.getReleaseIds());
		List<String> teams = data().teams().existingSubset(filter.getTeamIds());
		List<String> stages = data().stages().existingSubset(filter.getStageIds());
		filter.setReleaseIds(releases);
		filter.setTeamIds(teams);
		filter.setStageIds(stages);
		// The solution filter runs only after the pruning above, so it sees just the ids that
		// still exist.
		WorkItemSolutionFilterResult solutionFilterResult = WorkItemSolutionFilter.applySolutionFilter(planId, filter);

		// A null or false replanning parameter leaves replanning data out.
		boolean includeReplanning = Boolean.TRUE.equals(replanning);

		IPlanConfiguration planConfiguration = Context.getPersistenceLayer().plans().getPlanConfiguration(planId);
		// The progress configuration derived from the plan configuration drives the loading below
		// and is also returned to the client.
		RestProgressConfiguration progressConfiguration = RestProgressConfiguration.from(planConfiguration);

		List<IWorkItem> workItems = Lists.newArrayList(data().workItems().listFullWorkItemsForPlanAndFilter(planId, includeReplanning, progressConfiguration, filter, solutionFilterResult));
		// Epic ordering is applied when nativeOrder is missing or false, and skipped only when it
		// is true.
		if (useNativeOrder == null || !useNativeOrder) {
			// A null showCompleted counts as false. The flag is negated for the sort order lookup,
			// so showCompleted true passes false and showCompleted false or null passes true.
			boolean includeDone = false;
			if (filter.getShowCompleted() != null)
			{
				includeDone = filter.getShowCompleted();
			}
			Map<String, Long> epicsSortOrder = data().workItems().getEpicsSortOrder(planId, !includeDone);
			setEpicSortOrderRecursive(workItems, epicsSortOrder);
		}

		// This count covers every work item of the plan and ignores the filter, so it can be
		// larger than the returned list.
		Long totalWorkItemCount = Context.getPersistenceLayer().workItems().countAllForPlan(planId);
		RestWorkItem[] list = transferList(RestWorkItem.class, IWorkItem.class, workItems, includeReplanning);
		RestWorkItemFilterResult retVal = new RestWorkItemFilterResult(filter, list, totalWorkItemCount, progressConfiguration);
		return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(), retVal);
    }

    /**
     * Returns every full work item of the plan, without any filter.
     */
    @GET
    public Response getAll(@PathParam("id") String planId, @QueryParam("planVersion") final String expectedPlanVersion, @QueryParam("replanning") Boolean replanning, @QueryParam("nativeOrder") Boolean useNativeOrder) throws Exception
    {
        PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
        if (planInfo == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }
        Boolean includeReplanning = Boolean.TRUE.equals(replanning);

		IPlanConfiguration planConfiguration = Context.getPersistenceLayer().plans().getPlanConfiguration(planId);
		ProgressConfiguration progressConfiguration = RestProgressConfiguration.from(planConfiguration);

		List<IWorkItem> workItems = Lists.newArrayList(data().workItems().listFullWorkItemsForPlan(planId, includeReplanning, progressConfiguration));
		if (useNativeOrder == null || !useNativeOrder) {
			// Unlike the filter endpoint, the flag passed here is always false.
			Map<String, Long> epicsSortOrder = data().workItems().getEpicsSortOrder(planId, false);
			setEpicSortOrderRecursive(workItems, epicsSortOrder);
		}

        RestWorkItem[] list = transferList(RestWorkItem.class, IWorkItem.class, workItems, includeReplanning);
        return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(), list);
    }

    /**
     * Adds a new work item to the plan, under its parent when the request names one that exists.
     * The work is done by SubCollectionUtils through the callback below.
     */
    @POST
    public Response addToPlan(@PathParam("id") final String planId, @QueryParam("planVersion") final String expectedPlanVersion, final RestWorkItem newWorkItem) throws Exception
    {
		final String newItemParentId = newWorkItem.getParentId();
		// The parent is loaded and its children counted before the new item is attached. That
		// count is needed later to tell whether the new item is the parent's first child. A parent
		// id that resolves to nothing gives null, and the item is then added without a parent.
		final IWorkItem newItemParentOnRequestStart = newItemParentId != null ? Context.getPersistenceLayer().workItems().get(newItemParentId) : null;
		final int newItemParentChildCountOnStart = newItemParentOnRequestStart != null ? newItemParentOnRequestStart.getChildren().size() : 0;

		// The sort order range depends on the item's type, so ranking only reorders items within
		// one range.
		String sortOrderId = WorkItems.OrderRangeIdentifiers.forType(newWorkItem.getType());
		return SubCollectionUtils.handleAddEntityToCollection(AOWorkItem.class, IPlan.class, sortOrderId, data().plans().get(planId), newWorkItem, expectedPlanVersion, new SubCollectionUtilsCallbackAdapter<IPlan, IWorkItem, RestWorkItem>() {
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

			@Override
			public void setParent(IPlan parent, IWorkItem entity) {
				// Sets the parent only when it was resolved at request start. The plan is always
				// set.
				if (newItemParentOnRequestStart != null) {
					entity.setParent(newItemParentOnRequestStart);
				}
				entity.setPlan(parent);
			}

			@Override
			public IWorkItem persist(IWorkItem entity) throws PersistenceException {
				return data().workItems().persist(entity);
			}

			@Override
			public void afterPostPersisting(RestWorkItem rest, IWorkItem entity) throws Exception {
				WorkItemCommonOperationService.onAfterPostPersisting(rest, entity);
				// Only when the parent had no children at request start does the first-child
				// conversion run. For example, a parent with a child count of 0 triggers it, and
				// one with 2 does not.
				if (newItemParentOnRequestStart != null && newItemParentChildCountOnStart == 0) {
					WorkItemConversionUtils.reactToCreationOfFirstChild(newItemParentId);
				}
			}

			@Override
			public IWorkItem get(String id) throws Exception {
				return data().workItems().get(id);
			}
		});
    }

	@PUT
	@Path("/rank")
	public Response rank(@PathParam("id") String planId, @QueryParam("planVersion") final String expectedPlanVersion, RestRank rank) throws Exception {
		final String sortOrderId;
		// Any failure while finding that type, such as an empty id list, an element that is not a
		// RestVersionedId, or an unknown id, answers bad request with entity-not-found.
		try {
			String firstId = ((RestVersionedId) rank.getElementIds().get(0)).getId();
			sortOrderId = WorkItems.OrderRangeIdentifiers.forType(Context.getPersistenceLayer().workItems().getWorkItemType(firstId));
		} catch (Exception ex) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		return SubCollectionUtils.rankEntity(AOWorkItem.class, IPlan.class, planId, data().workItems(), sortOrderId, rank, expectedPlanVersion);
	}

	/**
	 * Walks the tree depth first and gives every item whose id is a key in the map that sort
	 * order. Items not in the map keep theirs, and a null child list ends that branch.
	 */
	private static void setEpicSortOrderRecursive(List<? extends IWorkItem> workItems, Map<String, Long> epicsSortOrder) {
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

	/**
	 * Returns stubs of the plan's epics, and includeDone is passed through unchanged.
	 */
	@POST
	@Path("/getEpicStubs")
	public Response getEpicStubs(@PathParam("id") String planId, @QueryParam("planVersion") final String expectedPlanVersion, @QueryParam("includeDone") Boolean includeDone) throws Exception {
		return getFilteredWorkItemStubsByType(planId, expectedPlanVersion, WorkItems.Types.EPIC, includeDone);
	}

	/**
	 * Returns stubs of the plan's initiatives, and includeDone is passed through unchanged.
	 */
	@POST
	@Path("/getInitiativeStubs")
	public Response getInitiativeStubs(@PathParam("id") String planId, @QueryParam("planVersion") final String expectedPlanVersion, @QueryParam("includeDone") Boolean includeDone) throws Exception {
		return getFilteredWorkItemStubsByType(planId, expectedPlanVersion, WorkItems.Types.INITIATIVE, includeDone);
	}

	/**
	 * Shared by both stub endpoints: lists stubs of the given type and converts them with
	 * replanning always off.
	 */
	private Response getFilteredWorkItemStubsByType(String planId, String expectedPlanVersion, Integer type, Boolean includeDone) throws Exception {
		PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
		if (planInfo == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		List<IWorkItem> workItems = data().workItems().listWorkItemStubsWithType(planId, type, includeDone);
		RestWorkItem[] list = transferList(RestWorkItem.class, IWorkItem.class, workItems, false);
		return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(), list);
	}
}
