/*
 * Exposes extension links under /links through the generic BaseOperationsService. This class
 * supplies only the entity-to-REST mapping, the copy from request onto entity, and a delete
 * endpoint that refuses every call.
 */
package com.alnono.roadmap.common.rest.services.extensionlinks;

import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.extensions.AOExtensionLinkPersistence;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.workitems.links.RestWorkItemExtensionLinkResponse;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;

import javax.ws.rs.DELETE;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Provides REST operations for {@link IExtensionLink}s
 */
@Path("/links")
@Component
public class ExtensionLinkService extends BaseOperationsService<IExtensionLink, RestWorkItemExtensionLinkResponse> {

    @Autowired
    public ExtensionLinkService(SecuredInvocationHandlerFactory handlerFactory,
                                AOExtensionLinkPersistence extensionLinkPersistence) {
        // The REST response class, the link persistence and the handler factory are all passed to
        // the base class.
        super(RestWorkItemExtensionLinkResponse.class, extensionLinkPersistence, handlerFactory);
    }

    @Override
    protected RestWorkItemExtensionLinkResponse transform(IExtensionLink entity, boolean readDerivedValues) {
        // The readDerivedValues flag is ignored, and the response is always built straight from
        // the entity.
        return new RestWorkItemExtensionLinkResponse(entity);
    }

    @Override
    protected Response update(RestWorkItemExtensionLinkResponse request, IExtensionLink entity, boolean initial) {
        // Version fields are copied first, then key, link and extendable entity. The initial flag
        // makes no difference here, and no Response is produced.
        TransformerUtils.transformVersionable(request, entity);
        entity.setExtensionKey(request.getExtensionKey());
        entity.setExtensionLink(request.getExtensionLink());
        entity.setExtendable(request.getExtendable());
        return null;
    }

    @DELETE
    @Path("{id}")
    @Override
    public Response entryDelete(
            @PathParam("id") String entityId,
            @QueryParam("version") Long entityVersion,
            @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
        // Overrides the inherited delete so that /links/{id} always answers 400. The id and both
        // version parameters are never read.
        return ResponseBuilder.badRequest(RestMessaging.error("not allowed via this method."));
    }
}
