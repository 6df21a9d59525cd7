/*
 * REST handler that moves a work item under a new parent, or to the top level when the parent id
 * is "-1", optionally ranking it among its new siblings. Both public methods go through
 * moveAndRankInternal, which validates first, then converts a childless target parent, lets an old
 * parent that loses its last child react, re-anchors sort orders, sets the parent and ranks. It
 * then increments the versions of the item and both real parents and returns all three in a
 * RestWorkItemMoveData. The annotations mark the plan version for increment and leave the entity
 * version implicit.
 */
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

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Implicit)
    Response moveToAndRank(EntityContext<IWorkItem> entityId, String newParentId, RestRank rank) throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Implicit)
    Response moveTo(EntityContext<IWorkItem> entityId, String newParentId) throws Exception;

    public static class Impl implements WorkItemMoveServiceHandler {

        private final PortfolioWorkItemPersistence workItemPersistence;
        private final WorkItemConversionUtils workItemConversionUtils;
        private final SortOrderUtils sortOrderUtils;
        private final SubCollectionUtils subCollectionUtils;

        /**
         * Only the persistence is kept directly; the conversion, sort-order and sub-collection
         * helpers are built here from the same ActiveObjects utilities and persistence.
         */
        public Impl(ActiveObjectsUtilities activeObjectsUtilities, PortfolioWorkItemPersistence workItemPersistence, PortfolioEstimatePersistence estimatePersistence) {
            this.workItemPersistence = workItemPersistence;
            this.workItemConversionUtils = new WorkItemConversionUtils(activeObjectsUtilities, workItemPersistence, estimatePersistence);
            this.sortOrderUtils = new SortOrderUtils(activeObjectsUtilities);
            this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
        }

        @Override
        public Response moveToAndRank(EntityContext<IWorkItem> entityContext, String newParentId, RestRank rank) throws Exception {
            return moveAndRankInternal(entityContext, newParentId, rank);
        }

        @Override
        public Response moveTo(EntityContext<IWorkItem> entityContext, String newParentId) throws Exception {
            // Passing a null rank skips the ranking step, so the item keeps whatever sort order
            // the move gives it.
            return moveAndRankInternal(entityContext, newParentId, null);
        }

        private Response moveAndRankInternal(EntityContext<IWorkItem> entityContext, String newParentId, RestRank rank) throws Exception {
            IWorkItem workItem = entityContext.getEntity();
            String workItemId = entityContext.getEntityId();

            // newParentId must be non-null; "-1" means top level and is turned into null for the
            // persistence calls, then restored further down for the response.
            if (newParentId.equals("-1")) {
                newParentId = null;
            }

            // Both checks return a bad request before anything is written, so a rejected move
            // leaves the data untouched.
            if (newParentId != null && !workItemPersistence.exists(newParentId)) {
                return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
            }

            if (!WorkItemConstraintChecker.canHaveParents(workItem.getType())) {
                return ResponseBuilder.badRequest(RestMessaging.error("item-type-cannot-move"));
            }

            // Read before any sort-order change, because clearSortOrder below can alter it; the
            // old parent is later placed at this value.
            Long itemSortOrderBeforeMove = workItem.getSortOrder();

            // parent not always available
            String oldParentId = workItemPersistence.getParentId(workItemId);
            boolean sortOrderChangeOnMove = false;

            // if target parent has no children yet, transform it
            if (newParentId != null) {
                // Conversion happens only for the first child; a parent that already has children
                // is left as it is.
                if(workItemPersistence.countChildren(newParentId) == 0) {
                    workItemConversionUtils.reactToCreationOfFirstChild(newParentId, false);

                    // if the new parent is not an initiative, the sort order has to anchor on that parent
                    if (!WorkItems.Types.INITIATIVE.equals(workItemPersistence.getWorkItemType(newParentId))) {
                        //  first we have to clear the sort order of the moved item and its children
                        sortOrderUtils.clearSortOrder(workItemId, AOWorkItem.class);
                        // second we have to clear the sort order of the parent only
                        IWorkItem newParent = workItemPersistence.get(newParentId);
                        // Read before clearSortOrderDontCascade, which would otherwise lose the
                        // position the moved item inherits.
                        Long newParentSortOrderBeforeStructuring = newParent.getSortOrder();
                        sortOrderUtils.clearSortOrderDontCascade(newParentId, AOWorkItem.class);
                        // and finally give the moved item the parent's former sort order.
                        sortOrderUtils.setSortOrder(workItemId, AOWorkItem.class, newParentSortOrderBeforeStructuring, newParent.getOrderRangeIdentifier());

                        // Tells the old-parent step below that sort orders were already
                        // reassigned, so the range must be shifted first.
                        sortOrderChangeOnMove = true;
                    }
                }
            }

            // if origin parent has only one child, and we're taking it, let it react to the loss
            if (oldParentId != null && !oldParentId.equals(newParentId)) {
                if (workItemPersistence.countChildren(oldParentId) == 1) {
                    workItemPersistence.reactToChildDeletion(workItemId);

                    // sort order has to anchor on that parent (if its not moved to a new initiative parent)
                    if (newParentId != null && !WorkItems.Types.INITIATIVE.equals(workItemPersistence.getWorkItemType(newParentId))) {
                        if (sortOrderChangeOnMove) {
                            // Runs only when the first block already gave the item its new
                            // parent's slot, shifting the range from the item's old sort order
                            // before the old parent takes it.
                            sortOrderUtils.shiftAll(workItem.getOrderRangeIdentifier(), itemSortOrderBeforeMove, AOWorkItem.class);
                        }
                        sortOrderUtils.setSortOrder(oldParentId, AOWorkItem.class, itemSortOrderBeforeMove, workItem.getOrderRangeIdentifier());
                    }
                }
            }

            // The parent link changes only after the sort-order steps, which depend on the child
            // counts of the old structure.
            workItemPersistence.setParent(workItemId, newParentId);

            // Ranking applies only under a non-initiative parent and only when a rank was sent;
            // without an explicit anchor the item is ranked against the new parent itself.
            if (newParentId != null && rank != null) {
                Integer parentType = workItemPersistence.getWorkItemType(newParentId);
                if (!WorkItems.Types.INITIATIVE.equals(parentType)) {
                    String anchor = (rank.getAnchor()) != null ? rank.getAnchor() : newParentId;
                    subCollectionUtils.performEntityRanking(AOWorkItem.class, workItemId, anchor, null, rank.getMoveMode());
                }
            }

            // new parent
            if (newParentId == null) {
                newParentId = "-1";
            }
            // Only a real parent gets its version incremented; the "-1" placeholder carries no
            // version.
            RestWorkItem newRestParent = RestWorkItem.createForEnrichment(newParentId);
            if (!newParentId.equals("-1")) {
                // increment version of the parent explicitly
                Long newParentVersion = workItemPersistence.incrementVersion(newParentId);
                newRestParent.setVersion(newParentVersion);
            }
            newRestParent.setId(newParentId);
            // Parent ids are cleared on all three response items, so only id and version are
            // reported.
            newRestParent.setParentId(null);

            // old parent
            if (oldParentId == null) {
                oldParentId = "-1";
            }
            RestWorkItem oldRestParent = RestWorkItem.createForEnrichment(oldParentId);
            if (!oldParentId.equals("-1")) {
                // increment version of the parent explicitly
                Long oldParentVersion = workItemPersistence.incrementVersion(oldParentId);
                oldRestParent.setVersion(oldParentVersion);
            }
            oldRestParent.setId(oldParentId);
            oldRestParent.setParentId(null);

            // current item
            Long newVersion = workItemPersistence.incrementVersion(workItemId);
            RestWorkItem currentItem = RestWorkItem.createForEnrichment(workItemId);
            currentItem.setVersion(newVersion);
            currentItem.setId(workItemId);
            currentItem.setParentId(null);

            // bring it together
            ModificationResult result = new ModificationResult();
            result.setData(new RestWorkItemMoveData(currentItem, newRestParent, oldRestParent));

            return entityContext.ok(result);
        }

    }
}
