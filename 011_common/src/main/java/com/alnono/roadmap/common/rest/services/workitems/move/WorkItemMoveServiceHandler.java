package com.alnono.roadmap.common.rest.services.workitems.move;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.SortOrderUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.RestWorkItemMoveData;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.rest.services.workitems.conversion.WorkItemConversionUtils;

import javax.ws.rs.core.Response;

public interface WorkItemMoveServiceHandler {

	/**
	 * The plan version is always incremented. The moved item and both parents get their
	 * increments in moveAndRankInternal, so the entity context leaves the item's version alone.
	 */
	@AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
	Response moveToAndRank(EntityContext<IWorkItem> entityContext, String newParentId, RestRank rank) throws Exception;

	@AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
	Response moveTo(EntityContext<IWorkItem> entityContext, String newParentId) throws Exception;

	static class Impl implements WorkItemMoveServiceHandler {

		private final PortfolioWorkItemPersistence workItemPersistence;
		private final WorkItemConversionUtils workItemConversionUtils;
		private final SortOrderUtils sortOrderUtils;
		private final SubCollectionUtils subCollectionUtils;

		public Impl(ActiveObjectsUtilities activeObjectsUtilities, PortfolioWorkItemPersistence workItemPersistence,
				PortfolioEstimatePersistence estimatePersistence) {
			this.workItemPersistence = workItemPersistence;
			this.workItemConversionUtils = new WorkItemConversionUtils(activeObjectsUtilities, workItemPersistence,
					estimatePersistence);

			this.sortOrderUtils = new SortOrderUtils(activeObjectsUtilities);
			this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
		}

		@Override
		public Response moveToAndRank(EntityContext<IWorkItem> entityContext, String newParentId, RestRank rank)
				throws Exception {
			return moveAndRankInternal(entityContext, newParentId, rank);
		}

		@Override
		public Response moveTo(EntityContext<IWorkItem> entityContext, String newParentId) throws Exception {
			return moveAndRankInternal(entityContext, newParentId, null);
		}

		/**
		 * Every child count and sort order change below runs before setParent, so the counts still
		 * reflect the tree as it was before the move.
		 */
		private Response moveAndRankInternal(EntityContext<IWorkItem> entityContext, String newParentId, RestRank rank)
				throws Exception {

			IWorkItem workItem = entityContext.getEntity();
			String workItemId = entityContext.getEntityId();

			if (newParentId == null) {
				return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
			}

			// handle move to root
			if (newParentId.equals("-1"))
				newParentId = null;

			// check if new parent exists in the item's plan
			if (newParentId != null && (!workItemPersistence.exists(newParentId) || !entityContext.getEntityInfo()
					.getPlanId().equals(workItemPersistence.getEntityInfo(newParentId).getPlanId()))) {
				return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
			}

			// check if the kind of work item can be parented
			if (!WorkItemConstraintChecker.canHaveParents(workItem.getType())) {
				return ResponseBuilder.badRequest(RestMessaging.error("item-type-cannot-move"));
			}

			// Captured before any clearing or shifting below, since those change the stored sort
			// order.
			Long itemSortOrderBeforeMove = workItem.getSortOrder();
			String oldParentId = workItemPersistence.getParentId(workItemId);

			boolean sortOrderChangeOnMove = false;
			if (newParentId != null) {
				// check if the new parent is not yet an epic/feature
				int newChildCount = workItemPersistence.countChildren(newParentId);
				// Zero children means the target is still a story and this move makes it an
				// epic/feature.
				if (newChildCount == 0) {
					// we are converting a story to an epic/feature
					// reset all non-initiative-related data
					workItemConversionUtils.reactToCreationOfFirstChild(newParentId, false);

					// clear sort order
					// only the initiatives should have a sort order

					if (!WorkItems.Types.INITIATIVE.equals(workItemPersistence.getWorkItemType(newParentId))) {
						// Example: the new parent sits at 10. The item loses its own rank, gets
						// 10, and the parent ends with none.
						sortOrderUtils.clearSortOrder(workItemId, AOWorkItem.class);

						// take over the sort order the new parent had before it got its first child
						IWorkItem newParent = workItemPersistence.get(newParentId);
						Long newParentSortOrderBeforeStructuring = newParent.getSortOrder();
						// we specifically don't cascade the sort order because it really is just position information
						// for an epic/feature
						sortOrderUtils.clearSortOrderDontCascade(newParentId, AOWorkItem.class);
						sortOrderUtils.setSortOrder(workItemId, AOWorkItem.class, newParentSortOrderBeforeStructuring,
								newParent.getOrderRangeIdentifier());

						// special handling since it has now the sort order of the workitemId
						sortOrderChangeOnMove = true;
					}
				}
			}
			// if the parent is set and has only one child anymore, we move the last child out of it...
			if (oldParentId != null && !oldParentId.equals(newParentId)) {
				int oldChildCount = workItemPersistence.countChildren(oldParentId);
				// Counted before setParent, so 1 means the moved item is the old parent's only
				// child and the old parent becomes childless.
				if (oldChildCount == 1) {
					workItemPersistence.reactToChildDeletion(workItemId);

					// TODO think about introduction of editable flag for non-initiatives, since only initiatives can be
					// ranked
					// this code should not be in here...
					// the old parent now has to get the old sort order (but only for non-initiative items)

					if (newParentId != null
							&& !WorkItems.Types.INITIATIVE.equals(workItemPersistence.getWorkItemType(newParentId))) {

						if (!sortOrderChangeOnMove) {
							// now we have to shift the complete hierarchy for two because our only child was moved out
							// so we get -2 for everything below and the old sort order for our parent
							sortOrderUtils.shiftAll(workItem.getOrderRangeIdentifier(), itemSortOrderBeforeMove, AOWorkItem.class);
						}
						// The old parent takes the slot the item left. Example: the item was at 7,
						// so the old parent is set to 7.
						sortOrderUtils.setSortOrder(oldParentId, AOWorkItem.class,
								itemSortOrderBeforeMove, workItem.getOrderRangeIdentifier());
					}
				}
			}

			// The parent link changes only after all count-based decisions are made.
			workItemPersistence.setParent(workItemId, newParentId);

			// take over ranking information (if any)!
			if (newParentId != null && rank != null) {

				// A rank is applied only under a non-initiative parent. For a move to the root or
				// under an initiative, the rank body is ignored.
				Integer parentType = workItemPersistence.getWorkItemType(newParentId);

				// ... only if we are moving within other non-initiatives
				if (!WorkItems.Types.INITIATIVE.equals(parentType)) {
					// if the anchor is not set, take the new parent as an anchor
					String anchor = rank.getAnchor() != null ? rank.getAnchor() : newParentId;
					// Without an anchor, the item is ranked relative to its new parent.
					subCollectionUtils.performEntityRanking(AOWorkItem.class, workItemId, anchor, null, rank.getMoveMode());
				}
			}

			// initialize result
			// for new parent
			if (newParentId == null)
				newParentId = "-1";

			RestWorkItem newRestParent = RestWorkItem.createForEnrichment(newParentId);
			if (!newParentId.equals("-1")) {
				// The root is not an entity, so it gets no version increment and the response
				// carries no version for it.
				Long newParentVersion = workItemPersistence.incrementVersion(newParentId);
				newRestParent.setVersion(newParentVersion);
			}
			newRestParent.setId(newParentId);
			newRestParent.setParentId(null);

			// for old parent
			if (oldParentId == null)
				oldParentId = "-1";

			RestWorkItem oldRestParent = RestWorkItem.createForEnrichment(oldParentId);
			if (!oldParentId.equals("-1")) {
				Long oldParentVersion = workItemPersistence.incrementVersion(oldParentId);
				oldRestParent.setVersion(oldParentVersion);
			}
			oldRestParent.setId(oldParentId);
			oldRestParent.setParentId(null);

			// for the moved item itself

			Long newVersion = workItemPersistence.incrementVersion(workItemId);
			RestWorkItem currentItem = RestWorkItem.createForEnrichment(workItemId);
			currentItem.setVersion(newVersion);
			currentItem.setId(workItemId);
			currentItem.setParentId(null);

			ModificationResult result = new ModificationResult();
			result.setData(new RestWorkItemMoveData(currentItem, newRestParent, oldRestParent));
			return entityContext.ok(result);
		}
	}
}
