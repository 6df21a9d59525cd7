/*
 * Serves the /teams REST resource on top of a generic base operations service, which calls
 * transform to render teams and update to apply incoming changes. The constructor hands team
 * persistence and the REST type to the base class. It also wraps a TeamServiceHandler.Impl in a
 * proxy from the handler factory, so the resource sub-collection endpoints go through that proxy
 * rather than through Impl directly. Each sub-collection endpoint only builds an EntityContext
 * from the path id and the planVersion query parameter and delegates.
 */
package com.alnono.roadmap.common.rest.services.teams;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.people.RestResource;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/teams")
@Component
public class TeamService extends BaseOperationsService<ITeam, RestTeam> {

    private final TeamServiceHandler handler;

    @Autowired
    public TeamService(SecuredInvocationHandlerFactory handlerFactory,
                       ActiveObjectsUtilities activeObjectsUtilities,
                       PortfolioPersonPersistence personPersistence,
                       PortfolioWorkItemPersistence workItemPersistence,
                       PortfolioTeamPersistence teamPersistence,
                       PortfolioResourcePersistence resourcePersistence) {
        super(RestTeam.class, teamPersistence, handlerFactory);
        // Impl receives the resource, person and work item persistence; team persistence is given
        // to the factory together with the handler.
        this.handler = handlerFactory.createProxy(TeamServiceHandler.class, new TeamServiceHandler.Impl(activeObjectsUtilities, resourcePersistence, personPersistence, workItemPersistence), teamPersistence);
    }

    @Override
    protected RestTeam transform(ITeam entity, boolean includeReplanningData) {
        return new RestTeam(entity);
    }

    @Override
    protected Response update(RestTeam source, ITeam target, boolean isPut) {
        if (isPut || source.getDetails() != null) {
            target.setDetails(source.getDetails());
        }
        if (isPut || source.getTitle() != null) {
            target.setTitle(source.getTitle());
        }
        if (isPut || source.getPlanningMode() != null) {
            // Kanban planning is rejected for plans measured in story points
            if (PlanningUnit.STORY_POINTS.unit().equals(target.getPlan().getPlanConfiguration().getPlanningUnit()) && PlanningMode.Kanban.equals(source.getPlanningMode()))
                return ResponseBuilder.badRequest(RestMessaging.warning("kanban-not-allowed"));

            target.setPlanningMode(source.getPlanningMode());
        }
        if (isPut || source.getWeeksPerSprint() != null) {
            // NOTE: -1 is a special value representing explicitly null
            Integer weeks = source.getWeeksPerSprint();
            if (weeks != null && weeks == -1)
                weeks = null;

            target.setWeeksPerSprint(weeks);
        }

        return null;
    }

    // sub-collections
    @GET
    @Path("{id}/resources")
    public Response getAllResources(@PathParam("id") String id, @QueryParam("planVersion") Long expectedVersion) throws Exception {
        // A null planVersion is passed through unchanged to the entity context.
        return handler.getAllResources(EntityContext.from(id, expectedVersion));
    }

    @POST
    @Path("{id}/resources")
    public Response addResourceToTeam(@PathParam("id") String id, @QueryParam("planVersion") Long expectedVersion, RestResource newResource) throws Exception {
        return handler.addResourceToTeam(EntityContext.from(id, expectedVersion), newResource);
    }

    @PUT
    @Path("{id}/resources/rank")
    public Response rankResource(@PathParam("id") String id, @QueryParam("planVersion") Long expectedVersion, RestRank newRank) throws Exception {
        return handler.rankResource(EntityContext.from(id, expectedVersion), newRank);
    }
}
