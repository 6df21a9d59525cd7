/*
 * Provides the REST layer for single work items on top of CommonOperationRestCommunicationLayer.
 * On updates, update copies shared fields and the three schedule dates from the REST form onto the
 * entity. On reads, entryGet finds the item's plan, loads that plan's epic forest filtered to the
 * requested id, and searches it recursively. The static post-persist hooks then write the data
 * that the base entity does not hold: estimates, extension links, stream, release, theme and team
 * assignment. On deletes, a skeleton item is built with the id and parent chain, and it is
 * enriched in the delete response when a parent exists.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.rest.utils.WorkItemEnrichmentUtils;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/workitems")
public class WorkItemCommonOperationService extends CommonOperationRestCommunicationLayer<IWorkItem, RestWorkItem> {

	public WorkItemCommonOperationService() {
		// The base class receives the REST type and the entity interface it converts between.
		super(RestWorkItem.class, IWorkItem.class);
	}

	@Override
	protected RestWorkItem transform(IWorkItem entity, boolean includeReplanningData) {
		// Single-item conversion is refused; entryGet instead hands the IWorkItem from the plan
		// listing straight to ResponseBuilder.
		throw new RuntimeException("Construction of single work items via AO Entity not allowed.");
	}

	@Override
	protected void update(RestWorkItem source, IWorkItem target, boolean allowNull) {
		updateCommons(source, target, allowNull);

		// Each date is written only if the source carries it or allowNull is set, and -1 is
		// normalised to null. For example, a present -1 clears the date, while an absent value
		// with allowNull false leaves the target unchanged.
		if (source.getEarliestStart().isPresent() || allowNull) {
			Long val = source.getEarliestStart().orNull();
			if (val == null || val == -1l) {
				val = null;
			}
			target.setEarliestStart(val);
		}

		// This uses the same presence and -1 rule as earliest start.
		if (source.getTargetStart().isPresent() || allowNull) {
			Long val = source.getTargetStart().orNull();
			if (val == null || val == -1l) {
				val = null;
			}
			target.setTargetStart(val);
		}

		// This uses the same presence and -1 rule as earliest start.
		if (source.getTargetEnd().isPresent() || allowNull) {
			Long val = source.getTargetEnd().orNull();
			if (val == null || val == -1l) {
				val = null;
			}
			target.setTargetEnd(val);
		}
	}

	@Override
	@GET
	@Path("/{id}")
	public Response entryGet(@PathParam(value = "id") String id, @QueryParam("planVersion") String expectedPlanVersion,
			@QueryParam("replanning") Boolean replanning) throws Exception {
		// A null PlanInfo means the id belongs to no work item, which gives a bad request.
		PlanInfo planInfo = Context.getPersistenceLayer().workItems().getPlanInfo(id);
		if (planInfo == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		// A null replanning parameter counts as false. The id is passed as a filter, but the
		// result is a forest of epics, so the item may sit at any depth.
		List<? extends IWorkItem> workItems = data().workItems().listEpicsForPlan(planInfo.getId(),
				replanning != null ? replanning.booleanValue() : false, true, true, Lists.newArrayList(id));
		// If the item is not found in the loaded forest, the response is the same not-found error.
		IWorkItem item = getWorkItemByIdFromForestRecursive(workItems, id);
		if (item == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		// The builder receives the client's expected plan version and the current one. The
		// response carries the current version and the item.
		return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(), item);
	}

	/**
	 * Performs a depth-first, pre-order search and returns the first match, or null for a null
	 * list or no match. For example, searching [A[B[C]], D] for C checks A, then B, then finds C
	 * without visiting D.
	 */
	private static IWorkItem getWorkItemByIdFromForestRecursive(List<? extends IWorkItem> workItems, String id) {
		if (workItems == null) {
			return null;
		}
		
		for (IWorkItem item : workItems) {
			if (item.getId().equals(id)) {
				return item;
			}
			IWorkItem fromChildren = getWorkItemByIdFromForestRecursive(item.getChildren(), id);
			if (fromChildren != null) {
				return fromChildren;
			}
		}

		return null;
	}

	/**
	 * Estimates are written first, then links, stream, release, theme and assignment, all keyed by
	 * the persisted id.
	 */
	public static void onAfterPostPersisting(RestWorkItem entity, IWorkItem persisted) throws Exception {
		String id = persisted.getId();
		onAfterEstimablePostPersisting(entity, id);
		onAfterWorkItemPostPersisting(entity, persisted);
	}

	public static void onAfterEstimablePostPersisting(RestWorkItem entity, String id) throws Exception {
		// Types that are not assignable get no estimates at all.
		if (!WorkItemConstraintChecker.isTypeAssignable(entity.getType())) {
			return;
		}

		// The total estimate is written only when present. Stage and skill estimates below are
		// keyed by their target id converted to a String.
		if (entity.getCurrentEstimates().getTotal().isPresent()) {
			data().estimates().setTotalEstimate(id, entity.getCurrentEstimates().getTotal().get(), false, false);
		}

		// stage estimates
		for (IEstimate stageEstimate : entity.getCurrentEstimates().getStages()) {
			data().estimates().setStageEstimate(id, String.valueOf(stageEstimate.getTargetId()), stageEstimate, false,
					false);
		}

		// skill estimates
		for (IEstimate skilLEstimate : entity.getCurrentEstimates().getSkills()) {
			data().estimates().setSkillEstimate(id, String.valueOf(skilLEstimate.getTargetId()), skilLEstimate, false,
					false);
		}
	}

	/**
	 * Extension links, stream, release and theme are written for every type. Team assignment is
	 * written only for assignable types.
	 */
	public static void onAfterWorkItemPostPersisting(RestWorkItem entity, IWorkItem persisted) throws Exception {
		// add extension link
		if (entity.getExtensionLinks() != null && entity.getExtensionLinks().size() > 0) {
			for (IExtensionLink link : entity.getExtensionLinks()) {
				Context
						.getPersistenceLayer()
						.extensionLinks()
						.addExtensionLink(AOWorkItem.class, persisted.getId(), link.getExtensionKey(),
								link.getExtensionLink());
			}
		}

		// set stream id
		if (entity.getStreamId() != null) {
			Context.getPersistenceLayer().workItems().setStream(persisted.getId(), entity.getStreamId());
			// set release id if the stream id is present
			if (WorkItemConstraintChecker.isTypeAssignable(persisted.getType()) && entity.getReleaseId() != null) {
				Context.getPersistenceLayer().workItems().setRelease(persisted.getId(), entity.getReleaseId());
			}
		}

		if (entity.getThemeId() != null) {
			data().workItems().setTheme(persisted.getId(), entity.getThemeId());
		}
		

		// Everything below applies only to assignable types.
		if (!WorkItemConstraintChecker.isTypeAssignable(persisted.getType())) {
			return;
		}

		// set team resource assignment
		if (entity.getTeamId() != null) {
			// The resources are copied into a new ArrayList before they are passed on.
			data()
					.workItems()
					.setTeamResourceAssignment(persisted.getId(), entity.getTeamId(),
							Lists.newArrayList(entity.getResources()), false);
		}
	}

	@Override
	protected IWorkItem extractEntityInformationForDeleteResult(IWorkItem itemBeforeDeletion) throws Exception {
		RestWorkItem item = new RestWorkItem(itemBeforeDeletion.getId(), null, null);
		enrichWithParent(item, itemBeforeDeletion);
		return item;
	}

	/**
	 * Walks up the parent chain, creating an id-only RestWorkItem for each ancestor. A root item
	 * that is not an epic gets no parent.
	 */
	private static void enrichWithParent(RestWorkItem item, IWorkItem itemBeforeDeletion) {
		if (itemBeforeDeletion.getParent() != null) {
			RestWorkItem parent = new RestWorkItem(itemBeforeDeletion.getParent().getId(), null, null);
			item.setParent(parent);
			enrichWithParent(parent, itemBeforeDeletion.getParent());
		} else {
			// an epic without parent gets a placeholder parent with id "-1"
			if (WorkItems.Types.EPIC.equals(itemBeforeDeletion.getType())) {
				RestWorkItem parent = new RestWorkItem("-1", null, null);
				item.setParent(parent);
			}
		}
	}

	@Override
	protected ModificationResult buildDeleteResponse(String planId, IWorkItem deletedItem) throws Exception {
		ModificationResult result = super.buildDeleteResponse(planId, deletedItem);

		if (deletedItem.getParent() != null) {
			// The cast requires the RestWorkItem built by extractEntityInformationForDeleteResult.
			// A root epic has the "-1" parent, so it is enriched too.
			RestWorkItem additionalData = WorkItemEnrichmentUtils.getEnriched(planId, (RestWorkItem) deletedItem);
			result.setData(additionalData);
		}

		return result;
	}

}
