/*
 * Serves the streams of one plan over REST under /plans/{id}/streams, where id is always the plan
 * id. Each endpoint builds an EntityContext from the plan id and the optional planVersion query
 * value and forwards to a PlanStreamServiceHandler proxy. The proxy holds all the stream logic:
 * listing, adding a stream, turning on release mode with a first release stream, ranking, and
 * leaving release mode through the last stream. The constructor only wires dependencies, and none
 * of the injected persistences is kept as a field here.
 */
package com.alnono.roadmap.common.rest.services.streams;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStreamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtension;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionsDataRetrieval;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.releases.RestStream;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/plans/{id}/streams")
@Consumes(MediaType.APPLICATION_JSON)
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
public class PlanStreamService {

    private final PlanStreamServiceHandler handler;

    @Autowired
    public PlanStreamService(PersistenceIndex persistenceIndex, SecuredInvocationHandlerFactory handlerFactory,
                             ActiveObjectsUtilities activeObjectsUtilities,
                             PortfolioPlanPersistence planPersistence,
                             PortfolioWorkItemPersistence workItemPersistence,
                             PortfolioTeamPersistence teamPersistence,
                             PortfolioStreamPersistence streamPersistence,
                             PortfolioReleasePersistence releasePersistence,
                             ReleaseExtension releaseExtension) {
        
        // Every persistence, the index and the release extension wrapped by
        // ReleaseExtensionsDataRetrieval.create go to the Impl. The plan persistence is also given
        // to createProxy itself.
        this.handler = handlerFactory.createProxy(PlanStreamServiceHandler.class, 
        		new PlanStreamServiceHandler.Impl(persistenceIndex, activeObjectsUtilities, 
                        planPersistence, streamPersistence, releasePersistence, teamPersistence, 
                        workItemPersistence, ReleaseExtensionsDataRetrieval.create(releaseExtension)),
                planPersistence);
    }

    // deleteReleases is a nullable Boolean. Any value other than true, including an absent
    // parameter, keeps the releases of the remaining stream.
    @DELETE
    @Path("/last")
    public Response deleteLastStream(@PathParam("id") String planId, @QueryParam("planVersion") Long expectedPlanVersion,
                                     @QueryParam("deleteReleases") Boolean deleteReleases) throws Exception {
        return handler.deleteLastStream(EntityContext.from(planId, expectedPlanVersion), deleteReleases);
    }

    @GET
    public Response getAllStreams(@PathParam("id") String planId,
                                  @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
        return handler.getAllStreams(EntityContext.from(planId, expectedPlanVersion));
    }

    // mode chooses how the first release stream is made: "move" converts the existing stream, and
    // "keep" adds a new one beside it. Any other value, or none, is rejected by the handler with a
    // bad request.
    @POST
    @Path("/create")
    public Response addFirstReleaseStream(@PathParam("id") String planId,
    		@QueryParam("planVersion") Long expectedPlanVersion,
    		@QueryParam("mode") String mode,
    		RestStream newStream) throws Exception {
        return handler.addFirstReleaseStream(EntityContext.from(planId, expectedPlanVersion), mode, newStream);
    }

    // A POST to the collection root adds a stream without touching release mode, unlike /create.
    @POST
    public Response addStreamToPlan(@PathParam("id") String planId,
                                    @QueryParam("planVersion") Long expectedPlanVersion,
            						RestStream newStream) throws Exception {
        return handler.addStreamToPlan(EntityContext.from(planId, expectedPlanVersion), newStream);
    }

    // The rank body decides the new position; the handler delegates it to
    // SubCollectionUtils.rankEntity.
    @PUT
    @Path("/rank")
    public Response rankStream(@PathParam("id") String planId,
                               @QueryParam("planVersion") Long expectedPlanVersion,
                               RestRank rank) throws Exception {
        return handler.rankStream(EntityContext.from(planId, expectedPlanVersion), rank);
    }
}
