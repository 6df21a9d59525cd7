/*
 * Adds a nested list of REST work items to a plan as one long-running task that reports progress.
 * The task first counts every node in the tree and stores "total" and "done" as task state, then
 * walks the tree depth-first. Each item that resolves to a stored work item of the same plan is
 * reused as a parent. Any other item is created, checked, persisted, moved to the end of its order
 * range and passed to the post-persist hook. A callback fires once per visited node, so "done"
 * climbs to "total", and getStatusEntity reports both counters.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulk;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulkStatus;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.rest.services.workitems.conversion.WorkItemConversionUtils;
import com.alnono.roadmap.common.rest.utils.async.LongRunningService;
import com.alnono.roadmap.common.rest.utils.async.LongRunningServiceTask;

import java.util.List;
import java.util.Objects;

import javax.ws.rs.core.Response;

public interface PlanWorkItemBulkServiceHandler {

    /**
     * Impl reads the plan through context.getEntity(), so entityNeeded must stay true; the plan
     * version is incremented while the entity version is not.
     */
    @AuthorizedPlanUserAccess(entityNeeded = true,
            incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On)
    Response addWorkItemsInBulk(EntityContext<IPlan> context, RestWorkItemBulk restWorkItemBulk) throws Exception;

    class Impl implements PlanWorkItemBulkServiceHandler {

        private final PortfolioWorkItemPersistence workItemPersistence;
        private final LongRunningService longRunningService;
        /**
         * Used here only for its post-persist hook after each newly created item.
         */
        private final WorkItemUtils workItemPersister;
        private final WorkItemConversionUtils workItemConversionUtils;
        /**
         * Runs before every persist; an exception from it stops the walk at that item.
         */
        private final WorkItemConstraintChecker workItemConstraintChecker;

        public Impl(
                ActiveObjectsUtilities activeObjectsUtilities,
                PortfolioWorkItemPersistence workItemPersistence,
                PortfolioEstimatePersistence estimatePersistence,
                PortfolioExtensionLinkPersistence linkPersistence,
                LongRunningService longRunningService) {
            this.workItemPersistence = workItemPersistence;
            this.longRunningService = longRunningService;
            // All three helpers share the same work item persistence instance.
            this.workItemPersister = new WorkItemUtils(this.workItemPersistence, estimatePersistence, linkPersistence);
            this.workItemConversionUtils =
                    new WorkItemConversionUtils(activeObjectsUtilities, this.workItemPersistence, estimatePersistence);
            this.workItemConstraintChecker = new WorkItemConstraintChecker(workItemPersistence);
        }

        @Override
        public Response addWorkItemsInBulk(final EntityContext<IPlan> entityContext, final RestWorkItemBulk bulk)
                throws Exception {
            // The plan is resolved from the context before the task is handed over, and the task
            // closes over it.
            final IPlan plan = entityContext.getEntity();

            return longRunningService.service(new LongRunningServiceTask() {
                // Local counter mirrored into the "done" state; progress() pre-increments it and
                // stores the new value.
                private int done;

                private void progress() {
                    setState("done", ++done);
                }

                @Override
                public Response execute() throws Exception {
                    // Counts nodes at every depth. Example: two top-level items, the first with
                    // three children, gives 2 + 3 = 5.
                    int total = countRecursive(bulk.getItems());
                    setState("total", total);
                    setState("done", 0);
                    // Both the state and the field are reset before walking, so progress always
                    // starts at zero.
                    done = 0;
                    // Top-level items get a null parent.
                    addWorkItemsRecursive(bulk.getItems(), plan, null, new IAddCallback() {
                        @Override
                        public void done() {
                            progress();
                        }
                    });
                    return entityContext.ok();
                }

                @Override
                public Object getStatusEntity() {
                    // Reads back the two counters that execute stored as task state.
                    return new RestWorkItemBulkStatus((Integer) getState("done"), (Integer) getState("total"));
                }
            });
        }

        /**
         * A null list counts as zero; each list adds its own size plus the counts of all
         * descendants.
         */
        private static int countRecursive(List<RestWorkItem> items) {
            if (items == null) {
                return 0;
            }

            int c = items.size();
            for (RestWorkItem item : items) {
                c += countRecursive(item.getRestChildren());
            }

            return c;
        }

        /**
         * Depth-first: each item is handled, counted, and then its children are added under it
         * before the next sibling.
         */
        private void addWorkItemsRecursive(List<RestWorkItem> restWorkItems, IPlan plan, IWorkItem parentWorkItem,
                IAddCallback addCallback) throws Exception {
            if (restWorkItems == null) {
                return;
            }

            // The parent's child count is read once per list. The first-child reaction below fires
            // only when the parent had no children at that moment.
            int newItemParentChildCountOnStart = 0;
            if (parentWorkItem != null && parentWorkItem.getChildren() != null) {
                newItemParentChildCountOnStart = parentWorkItem.getChildren().size();
            }

            for (RestWorkItem restNewItem : restWorkItems) {
                IWorkItem persistedItem = null;
                // An id that resolves to an item of this plan reuses the stored item as a parent and
                // creates nothing. Any other id is dropped and a new item is created.
                if (restNewItem.getId() != null) {
                    persistedItem = workItemPersistence.get(restNewItem.getId());
                    // An item stored without a plan, or in another plan, is treated as not found.
                    if (persistedItem != null && (persistedItem.getPlan() == null
                            || !Objects.equals(persistedItem.getPlan().getId(), plan.getId()))) {
                        persistedItem = null;
                    }
                }

                // only items not yet stored are created; existing ones are reused as parents
                if (persistedItem == null) {
                    // The id is cleared so persist creates a new row; plan and parent come from
                    // the walk, overriding anything in the request.
                    restNewItem.setId(null);
                    restNewItem.setPlan(plan);
                    restNewItem.setParent(parentWorkItem);

                    workItemConstraintChecker.checkAddAllowed(restNewItem);

                    persistedItem = workItemPersistence.persist(restNewItem);
                    String insertAfter;

                    // Placement: initiatives go last in the initiatives' order range. Other items
                    // under a non-initiative parent go last in that parent's epic. Everything else
                    // goes last in the order range of its type.
                    if (!WorkItems.Types.INITIATIVE.equals(restNewItem.getType())
                            && parentWorkItem != null && !WorkItems.Types.INITIATIVE.equals(parentWorkItem.getType())) {
                        insertAfter = workItemPersistence.getIdWithHighestSortOrderInEpic(parentWorkItem.getId());
                    } else {
                        insertAfter = workItemPersistence
                                .getIdWithHighestSortOrder(plan.getId(), WorkItems.OrderRangeIdentifiers.forType(restNewItem.getType()));
                    }

                    // Moves the new item right after the id chosen above.
                    workItemPersistence.move(persistedItem.getId(), insertAfter, MoveMode.AFTER);

                    // Receives both the request object and the stored entity.
                    workItemPersister.onAfterPostPersisting(restNewItem, persistedItem);
                }

                // This fires for reused items as well as created ones. Example: a parent with no
                // children and three new items triggers it once, for the first item, since the
                // counter is then set to 1.
                if (newItemParentChildCountOnStart == 0 && parentWorkItem != null) {
                    workItemConversionUtils.reactToCreationOfFirstChild(parentWorkItem.getId());
                    newItemParentChildCountOnStart = 1;
                }

                // Counted before the children are visited, matching how countRecursive counts a
                // parent and its descendants.
                addCallback.done();
                // Children attach to the stored item, whether it was just created or reused.
                addWorkItemsRecursive(restNewItem.getRestChildren(), plan, persistedItem, addCallback);
            }
        }

        /**
         * Reports one visited node per call.
         */
        private interface IAddCallback {
            void done();
        }
    }

}
