/*
 * Answers a read of one work item by running the plan's list query for that single id and
 * searching the returned trees for it. An item not found in them is answered as a bad request with
 * entity not found.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;

import java.util.List;

import javax.ws.rs.core.Response;

/**
 * Reads one work item as the plan's work item queries build it (single work items are not built
 * from their stored entity).
 */
public interface WorkItemServiceHandler {

    @AuthorizedPlanReadAccess
    Response entryGet(EntityContext<IWorkItem> entityContext, boolean includeReplanning) throws Exception;

    public static class Impl implements WorkItemServiceHandler {
        private final PortfolioWorkItemPersistence workItemPersistence;

        public Impl(PortfolioWorkItemPersistence workItemPersistence) {
            this.workItemPersistence = workItemPersistence;
        }

        @Override
        public Response entryGet(EntityContext<IWorkItem> entityContext, boolean includeReplanning) throws Exception {
            // The plan id comes from the context's entity info, so the lookup runs in the work
            // item's own plan.
            List<? extends IWorkItem> items = workItemPersistence.listPlainWorkItemsForPlanForIds(entityContext.getEntityInfo().getPlanId(), Lists.newArrayList(entityContext.getEntityId()), includeReplanning);
            // the query gives the forest the item sits in: the item is looked up below its roots
            IWorkItem item = findInForest(items, entityContext.getEntityId());
            if (item == null) {
                return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
            }
            return entityContext.ok(item);
        }

        /**
         * Searches depth first in list order: an item is checked before its children and the first
         * match wins, while a null list or no match gives null. Example: for the root i1 with
         * children e1 and e2 and the id e2, i1 and e1 fail and e2 is returned.
         */
        private static IWorkItem findInForest(List<? extends IWorkItem> items, String id) {
            if (items == null) {
                return null;
            }
            for (IWorkItem item : items) {
                IWorkItem found = id.equals(item.getId()) ? item : findInForest(item.getChildren(), id);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }
    }
}
