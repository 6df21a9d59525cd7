package com.alnono.roadmap.common.rest.services.workitems.links;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandler;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinkRequest;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinksRequest;

import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Manages the links of a work item to external sources.
 */
@Path("/workitems/{id}/links")
public class WorkItemExtensionLinkService {

    private final WorkItemExtensionLinkServiceHandler handler;

    /**
     * Each service instance builds a new proxy around Impl. Calls go through that proxy rather
     * than straight to Impl, so the AuthorizedPlanUserAccess annotations on the handler interface
     * are in its path.
     */
    public WorkItemExtensionLinkService() {
        this.handler = (WorkItemExtensionLinkServiceHandler) SecuredInvocationHandler.createProxy(
                WorkItemExtensionLinkServiceHandler.class,
                new WorkItemExtensionLinkServiceHandler.Impl(
                        Context.getPersistenceLayer().workItems(),
                        Context.getPersistenceLayer().extensionLinks()
                ), Context.getPersistenceLayer().workItems());

    }

    /**
     * This is a POST operation, requiring a {@link RestExtensionLinkRequest} as input.
     */
    @POST
    public Response addExtensionLink(@PathParam("id") String id, @QueryParam("planVersion") Long expectedPlanVersion, @QueryParam("version") Long version, RestExtensionLinkRequest link) throws Exception {
        // EntityContext.from takes the version before the plan version, the reverse of the
        // parameter order here. Either one is null when its query parameter is absent.
        return handler.addExtensionLink(EntityContext.from(id, version, expectedPlanVersion), link);
    }

    /**
     * This is a PUT operation, requiring a {@link RestExtensionLinksRequest} as input.
     */
    @PUT
    public Response setExtensionLinks(@PathParam("id") String id, @QueryParam("planVersion") Long expectedPlanVersion, @QueryParam("version") Long version, RestExtensionLinksRequest links) throws Exception {
        return handler.setExtensionLinks(EntityContext.from(id, version, expectedPlanVersion), links);
    }

    /**
     * This is a DELETE operation, requiring a <code>key=</code> and a <code>value=</code> parameter to determine the link to be deleted.
     */
    @DELETE
    public Response removeExtensionLink(@PathParam("id") String id, @QueryParam("planVersion") Long expectedPlanVersion, @QueryParam("version") Long version, @QueryParam("key") String key, @QueryParam("value") String value) throws Exception {
        // value is the link itself. It is not checked against the jira pattern before removal.
        return handler.removeExtensionLink(EntityContext.from(id, version, expectedPlanVersion), key, value);
    }
}
