/*
 * Exposes the link operations of one work item as a Spring component under the REST path
 * /workitems/{id}/links. All request handling is inherited from
 * BaseExtendableExtensionLinkRestService, and this class only builds the handler that it gives to
 * that base.
 */
package com.alnono.roadmap.common.rest.services.workitems.links;

import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.handlers.workitems.link.WorkItemExtensionLinkHandler;
import com.alnono.roadmap.common.rest.services.extensionlinks.BaseExtendableExtensionLinkRestService;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Adds, replaces and removes the links of a work item to issues of the host.
 */
@Path("/workitems/{id}/links")
@Component
public class WorkItemExtensionLinkService extends BaseExtendableExtensionLinkRestService<IWorkItem> {

    /**
     * Spring injects the factory, the persistence objects and the work item extension; all five go
     * to WorkItemExtensionLinkHandler.createSecureWorkItemExtensionLinkService, whose result is
     * the only thing passed to the base constructor.
     */
    @Autowired
    public WorkItemExtensionLinkService(SecuredInvocationHandlerFactory handlerFactory, PortfolioPlanPersistence planPersistence,
            PortfolioWorkItemPersistence workItemPersistence, PortfolioExtensionLinkPersistence extensionLinkPersistence,
            WorkItemExtension workItemExtension) {
        super(WorkItemExtensionLinkHandler.createSecureWorkItemExtensionLinkService(handlerFactory, planPersistence, workItemPersistence, extensionLinkPersistence, workItemExtension));
    }
}
