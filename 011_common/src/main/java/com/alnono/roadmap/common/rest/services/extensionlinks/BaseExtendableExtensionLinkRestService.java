package com.alnono.roadmap.common.rest.services.extensionlinks;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.extensionlinks.AddExtensionLinkRequest;
import com.alnono.roadmap.common.handlers.extensionlinks.InvalidLinkException;
import com.alnono.roadmap.common.handlers.extensionlinks.RemoveExtensionLinkRequest;
import com.alnono.roadmap.common.handlers.extensionlinks.SecureExtensionLinkHandler;
import com.alnono.roadmap.common.handlers.extensionlinks.SetExtensionLinksRequest;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinkRequest;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinksRequest;

import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.math3.util.Pair;

/**
 * Provides REST service operations for extension links of {@link IExtendable} instances.
 *
 * @param <TEntity> extendable entity type
 */
@Consumes(MediaType.APPLICATION_JSON)
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public abstract class BaseExtendableExtensionLinkRestService<TEntity extends IExtendable> {

    // All three endpoints turn an InvalidLinkException into a 400 with the same
    // "invalid-jira-link" error. It is logged at info because the bad input comes from the caller.
    private static final Log LOGGER = Log.with(BaseExtendableExtensionLinkRestService.class);
    private final SecureExtensionLinkHandler<TEntity> securedService;

    // Subclasses supply the handler for their entity type, and every operation here goes through
    // it.
    protected BaseExtendableExtensionLinkRestService(SecureExtensionLinkHandler<TEntity> securedService) {
        this.securedService = securedService;
    }

    /**
     * Adds an extension link.
     *
     * @param id              the entity id.
     * @param expectedVersion the expected entity version.
     * @param request         the extension link request.
     * @return the response.
     * @throws Exception on exception.
     */
    @POST
    public Response addExtensionLink(
            @PathParam("id") String id,
            @QueryParam("planVersion") Long expectedPlanVersion,
            @QueryParam("version") Long expectedVersion,
            RestExtensionLinkRequest request) throws Exception {
        // The try covers both building the request and the handler call, so an
        // InvalidLinkException from either one becomes a 400.
        try {
            AddExtensionLinkRequest addExtensionLinkRequest =
                    AddExtensionLinkRequest.Impl.create(request.getKey(), request.getLink(), request.getProgressConfiguration());
            // EntityContext.from takes the entity version before the plan version, which is the
            // reverse of this method's parameter order. Keep the arguments in this order.
            return securedService.addExtensionLink(EntityContext.from(id, expectedVersion, expectedPlanVersion), addExtensionLinkRequest);
        } catch (InvalidLinkException e) {
            LOGGER.info("illegal link encountered", e);
            return ResponseBuilder.badRequest(RestMessaging.error("invalid-jira-link"));
        }
    }


    /**
     * Sets extension links.
     *
     * @param id              the entity id.
     * @param expectedVersion the expected entity version.
     * @param links           the extension links.
     * @return the response.
     * @throws Exception on exception.
     */
    @PUT
    public Response setExtensionLinks(
            @PathParam("id") String id,
            @QueryParam("planVersion") Long expectedPlanVersion,
            @QueryParam("version") Long expectedVersion,
            RestExtensionLinksRequest links) throws Exception {
        // A missing request body fails here with a NullPointerException before any link is read.
        // It is not turned into a 400.
        Preconditions.checkNotNull(links, "request must not be null");
        // Only each item's key and link are kept. Items may carry their own progress
        // configuration, but only the one on the outer request is passed on.
        List<Pair<String, String>> plainLinks = Lists.newArrayList();
        for (RestExtensionLinkRequest link : links.getLinks()) {
            plainLinks.add(new Pair<>(link.getKey(), link.getLink()));
        }
        // The conversion loop above sits outside the try, so an exception there is not turned into
        // a 400.
        try {
            SetExtensionLinksRequest setExtensionLinksRequest = SetExtensionLinksRequest.Impl.create(plainLinks, links.getProgressConfiguration());
            return securedService.setExtensionLinks(EntityContext.from(id, expectedVersion, expectedPlanVersion), setExtensionLinksRequest);
        } catch (InvalidLinkException e) {
            LOGGER.info("illegal link encountered", e);
            return ResponseBuilder.badRequest(RestMessaging.error("invalid-jira-link"));
        }
    }

    /**
     * Removes an extension link.
     *
     * @param id              the entity id
     * @param expectedVersion the expected entity version.
     * @param key             the extension link key.
     * @param value           the extension link value.
     * @return the response.
     * @throws Exception on exception.
     */
    @DELETE
    public Response removeExtensionLink(
            @PathParam("id") String id,
            @QueryParam("planVersion") Long expectedPlanVersion,
            @QueryParam("version") Long expectedVersion,
            @QueryParam("key") String key,
            @QueryParam("value") String value) throws Exception {
        try {
            // Key and value come straight from optional query parameters and are null when absent.
            // Validating them is left to create, and an invalid pair becomes a 400.
            RemoveExtensionLinkRequest removeExtensionLinkRequest = RemoveExtensionLinkRequest.Impl.create(key, value);
            return securedService.removeExtensionLink(EntityContext.from(id, expectedVersion, expectedPlanVersion), removeExtensionLinkRequest);
        } catch (InvalidLinkException e) {
            LOGGER.info("illegal link encountered", e);
            return ResponseBuilder.badRequest(RestMessaging.error("invalid-jira-link"));
        }
    }

}
