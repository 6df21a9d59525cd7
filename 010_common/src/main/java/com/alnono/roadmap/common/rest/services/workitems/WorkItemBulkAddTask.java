/*
 * Adds a tree of work items to one plan as a long-running task, publishing progress through the
 * "done" and "total" state keys that getStatusEntity reads back. execute first counts every node
 * in the tree, then records the themes of top-level items that already exist, then walks the tree
 * depth-first. The walk persists only items not yet stored, positions each one by sort order and
 * notifies a parent when it gets its first child. Items that already exist are not added again,
 * but their children are still visited and counted. Last, each recorded theme is passed to
 * tryInheritTheme together with its item.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.common.sql.MoveMode;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulk;
import com.alnono.roadmap.common.rest.entities.workitems.bulk.RestWorkItemBulkStatus;
import com.alnono.roadmap.common.rest.services.workitems.constraints.WorkItemConstraintChecker;
import com.alnono.roadmap.common.rest.utils.async.LongRunningServiceTask;

import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

public class WorkItemBulkAddTask extends LongRunningServiceTask {

    private final PortfolioWorkItemPersistence workItemPersistence;
    private final WorkItemUtils workItemPersister;
    private final WorkItemConstraintChecker workItemConstraintChecker;
    private final IPlan plan;
    private final RestWorkItemBulk bulk;
    private final EntityContext<IPlan> entityContext;
    /**
     * Number of tree nodes visited so far; progress() mirrors it into the "done" state after each
     * node.
     */
    private int done;

    public WorkItemBulkAddTask(RestWorkItemBulk workItemBulk, EntityContext<IPlan> entityContext, WorkItemUtils
            workItemPersister,
                               PortfolioWorkItemPersistence workItemPersistence) {
        this.plan = entityContext.getEntity();
        this.entityContext = entityContext;
        this.bulk = workItemBulk;
        this.workItemPersistence = workItemPersistence;
        this.workItemPersister = workItemPersister;
        this.workItemConstraintChecker = new WorkItemConstraintChecker(workItemPersistence);
    }

    private void progress() {
        // Pre-increment, so the first visited node reports 1 and the last reports the same value
        // as "total".
        setState("done", ++done);
    }

    @Override
    public Response execute() throws Exception {
        // Counts nested children too, so two top-level items with three children between them give
        // 5, and the callback below fires once for each of those 5 nodes.
        int total = countRecursive(bulk.getItems());
        setState("total", total);
        setState("done", 0);

        // Reset here so that a repeated run of execute counts from zero again.
        done = 0;

        // step 1: remember the theme assignments of top-level work items that are already persisted
        final Map<String, String> inheritThemes = getParentThemeInheritance();
        final Map<String, String> parentThemeInheritanceMap = inheritThemes;

        addWorkItemsRecursive(bulk.getItems(), null, new IAddCallback() {
            @Override
            public void done() {
                progress();
            }
        });

        // step 2: inherit themes from parents if possible...
        for (Map.Entry<String, String> entry : parentThemeInheritanceMap.entrySet()) {
            IWorkItem item = workItemPersistence.get(entry.getKey());
            workItemPersistence.tryInheritTheme(entry.getValue(), item);
        }

        return entityContext.ok();
    }

    /**
     * Looks only at top-level items, not their children. Entries without an id, ids that resolve
     * to no stored item and items whose theme is null are all left out; keys are the stored item
     * ids.
     */
    private Map<String, String> getParentThemeInheritance() throws PersistenceException {
        Map<String, String> parentThemeInheritanceMap = Maps.newHashMap();

        for (RestWorkItem restWorkItem : bulk.getItems()) {
            if (restWorkItem.getId() == null) {
                continue;
            }

            IWorkItem item = workItemPersistence.get(restWorkItem.getId());

            if (item == null) {
                continue;
            }

            String theme = item.getThemeId();

            if (theme != null) {
                parentThemeInheritanceMap.put(item.getId(), theme);
            }
        }
        return parentThemeInheritanceMap;
    }

    @Override
    public Object getStatusEntity() {
        // Both casts rely on execute having stored "done" and "total" as Integer values.
        return new RestWorkItemBulkStatus((Integer) getState("done"), (Integer) getState("total"));
    }

    /**
     * A null list counts as 0, so leaf items with no child list end the recursion.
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
     * A null parent marks the top level of the tree; each level reuses the same callback so
     * progress stays one running count.
     */
    private void addWorkItemsRecursive(List<RestWorkItem> items, IWorkItem parent, IAddCallback callback) throws
            Exception {
        if (items == null) {
            return;
        }

        // Parent's child count before this list is handled, so reactToCreationOfFirstChild runs
        // only for a parent that started with no children.
        int newItemParentChildCountOnStart = parent != null && parent.getChildren() != null ? parent.getChildren()
                .size() : 0;

        for (RestWorkItem item : items) {
            IWorkItem persistedItem = null;

            if (item.getId() != null) {
                persistedItem = workItemPersistence.get(item.getId());
            }

            if (persistedItem == null) { // only add items that are not persisted yet
                // Clears any id that did not resolve, so persist creates a new record instead of
                // reusing the id sent by the client.
                item.setId(null);
                item.setPlan(plan);
                item.setParent(parent);

                // A constraint violation thrown here propagates out of execute and stops the walk
                // at this item.
                workItemConstraintChecker.checkAddAllowed(item);
                persistedItem = workItemPersistence.persist(item);

                String insertAfter;

                // Initiatives are placed after the highest sort order in "plan-initiatives"; other
                // items go after the highest in "plan" when they are top level or under an
                // initiative, and otherwise after the highest within their parent.
                if (!WorkItems.Types.INITIATIVE.equals(item.getType())) {
                    if (parent == null || WorkItems.Types.INITIATIVE.equals(parent.getType())) {
                        insertAfter = workItemPersistence.getIdWithHighestSortOrder(plan.getId(), "plan");
                    } else {
                        insertAfter = workItemPersistence.getIdWithHighestSortOrderInEpic(parent.getId());
                    }
                } else {
                    insertAfter = workItemPersistence.getIdWithHighestSortOrder(plan.getId(), "plan-initiatives");
                }

                workItemPersistence.move(persistedItem.getId(), insertAfter, MoveMode.AFTER);
                workItemPersister.onAfterPostPersisting(item, persistedItem);
            }

            // Checked for every item, including items that already existed; setting the count to 1
            // afterwards limits the call to once per list.
            if (newItemParentChildCountOnStart == 0 && parent != null) {
                workItemPersistence.reactToCreationOfFirstChild(parent.getId());
                newItemParentChildCountOnStart = 1; // parent has a child now
            }

            // progress for each item, even if already existing
            callback.done();

            // iteration for children - will be skipped, if list is null (see above)
            addWorkItemsRecursive(item.getRestChildren(), persistedItem, callback);
        }
    }

    /**
     * Factory that builds the task from the plan context, the requested tree and the persistence
     * helpers.
     */
    public static LongRunningServiceTask create(final EntityContext<IPlan> entityContext, final RestWorkItemBulk bulk,
                                                final WorkItemUtils workItemPersister,
                                                PortfolioWorkItemPersistence workItemPersistence) {


        return new WorkItemBulkAddTask(bulk, entityContext, workItemPersister, workItemPersistence);
    }

    /**
     * Receives one notification per visited node so the recursive walk can report progress without
     * knowing the task state.
     */
    private static interface IAddCallback {
        public void done();
    }
}
