/*
 * Serves extension links under /links on the generic CRUD layer. It supplies transform and update,
 * and it overrides entryDelete so that this endpoint refuses deletes.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLink;

import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * Context: rest
 * 
 * REST Api for {@link IExtensionLink}
 */
@Path("/links")
public class ExtensionLinkService extends CommonOperationRestCommunicationLayer<IExtensionLink, RestExtensionLink> {

    /**
     * Constructor
     */
    public ExtensionLinkService() {
        super(RestExtensionLink.class, IExtensionLink.class);
    }

    @Override
    protected RestExtensionLink transform(IExtensionLink extensionLink, boolean includeReplanningData) {
        return new RestExtensionLink(extensionLink);
    }

    /**
     * Versioning data is copied first through TransformerUtils. Unlike the interval services, this
     * update ignores allowNull: key, link and extendable are always copied, so a null in the
     * request replaces the stored value.
     */
    @Override
    protected void update(RestExtensionLink source, IExtensionLink target, boolean allowNull) {
        TransformerUtils.transformVersionable(source, target);
        target.setExtensionKey(source.getExtensionKey());
        target.setExtensionLink(source.getExtensionLink());
        target.setExtendable(source.getExtendable());
    }

    /**
     * Answers every delete with a bad-request response and an error message, whatever id or
     * versions are given, and removes nothing.
     */
    @Override
    public Response entryDelete(@PathParam("id") final String id, @QueryParam("version") final String version,
            @QueryParam("planVersion") final String expectedPlanVersion) throws Exception {
        return ResponseBuilder.badRequest(RestMessaging.error("not allowed via this method."));
    }

}
