/*
 * Declares the three link operations on a work item and a plain implementation that forwards each
 * one to WorkItemExtensionLinkUtils, together with the work item and link persistence it was built
 * with. Each method carries @AuthorizedPlanUserAccess, but Impl itself performs no access check.
 * The entity context supplies the work item id and builds the response.
 */
package com.alnono.roadmap.common.rest.services.workitems.links;

import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IExtensionLinkEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IWorkItemEntityPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinkRequest;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinksRequest;

import javax.ws.rs.core.Response;

public interface WorkItemExtensionLinkServiceHandler {
    @AuthorizedPlanUserAccess
    Response addExtensionLink(EntityContext<IWorkItem> entityContext, RestExtensionLinkRequest link) throws Exception;

    @AuthorizedPlanUserAccess
    Response setExtensionLinks(EntityContext<IWorkItem> entityContext, RestExtensionLinksRequest links) throws Exception;

    @AuthorizedPlanUserAccess
    Response removeExtensionLink(EntityContext<IWorkItem> entityContext, String key, String value) throws Exception;

    class Impl implements WorkItemExtensionLinkServiceHandler {

        /**
         * Tells the utilities which entity table the links belong to and lets them check whether
         * the entity is a work item.
         */
        private final IWorkItemEntityPersistence workItemPersistence;
        private final IExtensionLinkEntityPersistence extensionLinkPersistence;

        public Impl(IWorkItemEntityPersistence workItemPersistence, IExtensionLinkEntityPersistence extensionLinkPersistence) {
            this.workItemPersistence = workItemPersistence;
            this.extensionLinkPersistence = extensionLinkPersistence;
        }

        @Override
        public Response addExtensionLink(EntityContext<IWorkItem> entityContext, RestExtensionLinkRequest link) throws Exception {
            // Keeps existing links except those that addExtensionLink replaces for the same kind
            // of key; setExtensionLinks clears all links first.
            return WorkItemExtensionLinkUtils.addLinkTo(entityContext, link, extensionLinkPersistence, workItemPersistence);
        }

        @Override
        public Response setExtensionLinks(EntityContext<IWorkItem> entityContext, RestExtensionLinksRequest links) throws Exception {
            return WorkItemExtensionLinkUtils.setLinks(entityContext, links, extensionLinkPersistence, workItemPersistence);
        }

        @Override
        public Response removeExtensionLink(EntityContext<IWorkItem> entityContext, String key, String value) throws Exception {
            // The key and value from the request are packed into a request object because
            // removeLinkFrom reads both from one; no key format check is done for removal.
            return WorkItemExtensionLinkUtils.removeLinkFrom(entityContext, new RestExtensionLinkRequest(key, value), extensionLinkPersistence, workItemPersistence);
        }
    }


}
