/*
 * Each method gets an entity context from the secured proxy and answers with a JAX-RS Response.
 * The proxy is built for this interface, so the AuthorizedPlanUserAccess annotations must stay on
 * these interface methods for the checks to see them.
 */
package com.alnono.roadmap.common.handlers.extensionlinks;

import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;

import javax.ws.rs.core.Response;

/**
 * Adds, replaces and removes the extension links of an entity, behind the secured invocation
 * handler.
 */
public interface SecureExtensionLinkHandler<TEntity extends IExtendable> {

    @AuthorizedPlanUserAccess
    Response addExtensionLink(EntityContext<TEntity> entityContext, AddExtensionLinkRequest addRequest) throws Exception;

    /**
     * Replaces the whole set of links, while the other two methods each add or remove a single
     * link.
     */
    @AuthorizedPlanUserAccess
    Response setExtensionLinks(EntityContext<TEntity> entityContext, SetExtensionLinksRequest request) throws Exception;

    @AuthorizedPlanUserAccess
    Response removeExtensionLink(EntityContext<TEntity> entityContext, RemoveExtensionLinkRequest request) throws Exception;
}
