package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.SortOrderUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.WorkItemStreamSQL;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.RestWorkItemMoveData;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.services.workitems.common.CommonWorkItemService;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.rest.services.workitems.conversion.WorkItemConversionUtils;
import com.alnono.roadmap.common.rest.utils.WorkItemEnrichmentUtils;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Endpoints that move a work item under another parent and optionally rank it there. A parent id
 * of "-1" means the root level of the work item tree.
 */
@Path("/workitems/{id}/move")
public final class WorkItemMoveService extends CommonWorkItemService {
    /**
     * The rank is applied only when the new parent is not the root and is not an initiative.
     * Otherwise this behaves like moveTo.
     */
    @POST
    @Path("/rank")
    public Response moveToAndRank(@PathParam("id") String workItemId,
                                  @QueryParam("version") Long version,
                                  @QueryParam("to") String newParentId,
                                  @QueryParam("planVersion") String expectedPlanVersion,
                                  RestRank rank) throws Exception {
        return moveAndRankInternal(workItemId, version, newParentId, expectedPlanVersion, rank);
    }


    @POST
    public Response moveTo(@PathParam("id") String workItemId,
                           @QueryParam("version") Long version,
                           @QueryParam("to") String newParentId,
                           @QueryParam("planVersion") String expectedPlanVersion) throws Exception {
        // A null rank skips the ranking step, so the item keeps whatever sort order the move
        // leaves it.
        return moveAndRankInternal(workItemId, version, newParentId, expectedPlanVersion, null);
    }


    /**
     * Order matters here. Both parent conversions and the sort order fixes run before setParent,
     * because they read child counts and the parent id as still stored for the old structure.
     */
    private static Response moveAndRankInternal(String workItemId, Long version,
                                                String newParentId, String expectedPlanVersion,
                                                RestRank rank) throws Exception {

        //"-1" stands for the root level of the work item tree
        //-> we can lazily transform it to null here
        if ("-1".equals(newParentId)) {
            newParentId = null;
        }

        // Read before any change. A null result means the item does not exist. Its plan version is
        // later handed to the response along with the client's expected one.
        PlanInfo planInfoOnRequestStart = data().workItems().getPlanInfo(workItemId);
        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        PermissionUtil.checkPlanPermissions(planInfoOnRequestStart.getId());

        // check if the entity that we want to move to exists
        if ((newParentId != null) && !(data().workItems().exists(newParentId))) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }
        if (newParentId != null) {
            PermissionUtil.checkPlanPermissions(data().workItems().getPlanInfo(newParentId).getId());
        }

        // check if the entity that we want to move can be moved
        final Integer type = data().workItems().getWorkItemType(workItemId);
        if (!(WorkItemConstraintChecker.canHaveParents(type))) {
            return ResponseBuilder.badRequest(RestMessaging.error("item-type-cannot-move"));
        }

        // Optimistic locking. A missing version, or one that differs from the stored one, falls
        // through to the conflict response without touching anything.
        if ((version != null) && version.equals(data().workItems().getVersion(workItemId))) {

            //store the current sort order of the item in question
            IWorkItem itemInMove = data().workItems().get(workItemId);
            // Captured before any sort order helper runs, because clearSortOrder and shiftAll
            // below can change the stored value.
            Long itemSortOrderBeforeMove = itemInMove.getSortOrder();

            // Must be read before setParent, since afterwards this returns the new parent.
            String oldParentId = data().workItems().getParentId(workItemId);

            boolean sortOrderChangeOnMove = false;

            // check whether the new parent will have to be shifted to initiative mode:
            // if the current parent is set, but its number of children is 0, then we would be building one
            if ((newParentId != null) && (data().workItems().countChildren(newParentId) == 0)) {
                // handle progress updates and stuff
                WorkItemConversionUtils.reactToCreationOfFirstChild(newParentId, false);

                // in case we are really building one, we adjust the sort orders that have been set
                if (!WorkItems.Types.INITIATIVE.equals(Context.getPersistenceLayer().workItems().getWorkItemType(newParentId))) {
                    // remove the sort order stored for the item being moved
                    SortOrderUtils.clearSortOrder(workItemId, AOWorkItem.class);

                    // get the new parent before its conversion to replace the sort order store with the
                    // picked position
                    IWorkItem newParent = data().workItems().get(newParentId);
                    // Read before clearSortOrderDontCascade so the moved item can take over
                    // exactly the position the parent held.
                    Long newParentSortOrderBeforeStructuring = newParent.getSortOrder();
                    SortOrderUtils.clearSortOrderDontCascade(newParentId, AOWorkItem.class);
                    SortOrderUtils.setSortOrder(workItemId, AOWorkItem.class, newParentSortOrderBeforeStructuring,
                            newParent.getOrderRangeIdentifier());

                    // the sort order of the items being moved has changed with this operation
                    sortOrderChangeOnMove = true;
                }
            }

            // check whether the old parent will be shifted back to item, because during the move its number of children will be reduced to zero
            if ((oldParentId != null) && (data().workItems().countChildren(oldParentId) == 1)) {
                // handle progress updates and stuff
                // because the parent id of the item in question is still set to the old id in the dbms,
                // the old parent will be one again
                // the operation that we go for here is exactly the same as if we would be deleting the item
                // that we are moving
                WorkItemStreamSQL.reactToChildDeletion(workItemId);

                // in case we are really building one, we adjust the sort orders that have been set
                // if the new parent must be converted into a stream itself, we don't have to care about shifting
                // an order, because the one item that we have left at that point will take position 0 anyway
                if ((newParentId != null) && !WorkItems.Types.INITIATIVE.equals(Context.getPersistenceLayer().workItems().getWorkItemType(newParentId))) {
                    // only shift if the sort order of the item being moved hasn't changed yet
                    if (!sortOrderChangeOnMove) {
                        SortOrderUtils.shiftAll(itemInMove.getOrderRangeIdentifier(), itemSortOrderBeforeMove, AOWorkItem.class);
                    }
                    // assign correct sort order to old parent again, although it is generally already set to the leftover child's sort order
                    SortOrderUtils.setSortOrder(oldParentId, AOWorkItem.class, itemSortOrderBeforeMove, itemInMove.getOrderRangeIdentifier());
                }
            }

            // Must stay after both child-count checks. Done earlier, the new parent would count 1
            // and the old parent one less, so neither conversion branch would run.
            data().workItems().setParent(workItemId, newParentId);

            // rank the item if necessary
            if ((newParentId != null) && (rank != null)) {
                final Integer parentType = data().workItems().getWorkItemType(newParentId);

                // rank within the new parent in case it is of stream type
                if (!WorkItems.Types.INITIATIVE.equals(parentType)) {
                    // Without an explicit anchor, the new parent itself is the anchor.
                    String anchor = rank.getAnchor() != null ? rank.getAnchor() : newParentId;
                    SubCollectionUtils.performEntityRanking(AOWorkItem.class, workItemId, anchor, null, rank.getMoveMode());
                }
            }


            // Enriched after setParent, so the response reflects the new structure.
            RestWorkItem currentItem = WorkItemEnrichmentUtils.getEnriched(planInfoOnRequestStart.getId(), workItemId, false);

            // The root is mapped back to "-1" for enrichment and for the response id. The root has
            // no version, so none is incremented for it.
            if (newParentId == null) {
                newParentId = "-1";
            }
            RestWorkItem newRestParent = WorkItemEnrichmentUtils.getEnriched(planInfoOnRequestStart.getId(), newParentId);
            if(!newParentId.equals("-1")) {
                // Both parents get a new version because their children changed. Clients holding
                // the old parent versions will then hit a version mismatch.
                Long newParentVersion = data().workItems().incrementVersion(newParentId);
                newRestParent.setVersion(newParentVersion);
            }
            newRestParent.setId(newParentId);
            newRestParent.setParentId(null);

            if (oldParentId == null) {
                oldParentId = "-1";
            }
            RestWorkItem oldRestParent = WorkItemEnrichmentUtils.getEnriched(planInfoOnRequestStart.getId(), oldParentId);
            if(!oldParentId.equals("-1")) {
                Long oldParentVersion = data().workItems().incrementVersion(oldParentId);
                oldRestParent.setVersion(oldParentVersion);
            }
            oldRestParent.setId(oldParentId);
            oldRestParent.setParentId(null);

            // The moved item's own version is bumped last. The plan version is bumped exactly once
            // per successful move.
            Long newVersion = data().workItems().incrementVersion(workItemId);

            currentItem.setVersion(newVersion);
            currentItem.setId(workItemId);
            currentItem.setParentId(null);

            final ModificationResult result = new ModificationResult();
            result.setData(new RestWorkItemMoveData(currentItem, newRestParent, oldRestParent));

            Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans().incrementPlanVersion(planInfoOnRequestStart.getId());
            return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()
            ).ok(planVersionOnRequestEnd, result);
        } else {
            // Reached when the version is null or stale. Nothing has been modified on this path.
            return ResponseBuilder.conflict(RestMessaging.error("version-mismatch"));

        }
    }

}
