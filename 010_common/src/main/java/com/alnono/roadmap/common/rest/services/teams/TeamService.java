/*
 * Serves team REST endpoints under /teams. The generic single-team operations come from
 * BaseOperationsService, for which this class supplies the entity-to-REST transform and the field
 * update rules. The nested resources and sprints endpoints are forwarded to a TeamServiceHandler
 * proxy. Each nested endpoint builds an EntityContext from the team id in the path and the
 * optional planVersion query value before delegating, so authorization and version handling sit
 * behind the proxy.
 */
package com.alnono.roadmap.common.rest.services.teams;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioResourcePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSprintPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.people.RestResource;
import com.alnono.roadmap.common.rest.entities.people.RestSprint;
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

    /**
     * Secured proxy around TeamServiceHandler.Impl, created once in the constructor and used by
     * all six nested endpoints.
     */
    private final TeamServiceHandler handler;

    @Autowired
    public TeamService(SecuredInvocationHandlerFactory handlerFactory, ActiveObjectsUtilities activeObjectsUtilities,
            PortfolioPersonPersistence personPersistence, PortfolioWorkItemPersistence workItemPersistence,
            PortfolioTeamPersistence teamPersistence, PortfolioResourcePersistence resourcePersistence,
            PortfolioSprintPersistence sprintPersistence) {
        // The base class is bound to RestTeam and teamPersistence, and teamPersistence is also
        // what the factory receives for the handler proxy below.
        super(RestTeam.class, teamPersistence, handlerFactory);

        this.handler = handlerFactory.createProxy(TeamServiceHandler.class,
                new TeamServiceHandler.Impl(activeObjectsUtilities, resourcePersistence, personPersistence, sprintPersistence, workItemPersistence),
                teamPersistence);
    }

    @Override
    protected RestTeam transform(ITeam entity, boolean includeReplanningData) {
        return new RestTeam(entity);
    }

    @Override
    protected Response update(RestTeam source, ITeam target, boolean allowNull) {
        updateCommons(source, target, allowNull);
        if (allowNull || source.getPlanningMode() != null) {
            // Kanban is refused for teams whose plan is configured in story points. updateCommons
            // has already run on target by this point, but the planning mode, sprint length and
            // iteration start are left untouched.
            if (PlanningUnit.STORY_POINTS.unit().equals(target.getPlan().getPlanConfiguration().getPlanningUnit())
                    && source.getPlanningMode() == PlanningMode.Kanban) {
                return ResponseBuilder.badRequest(RestMessaging.warning("kanban-not-allowed"));
            }
            target.setPlanningMode(source.getPlanningMode());
        }
        if (allowNull || source.getWeeksPerSprint() != null) {
            // For example, a value of 3 is stored as 3, while -1 becomes null. The null check
            // below comes first because comparing a null Integer with -1 would unbox it and throw.
            Integer weeksPerSprint = source.getWeeksPerSprint();
            // -1 clears the sprint length
            if (weeksPerSprint != null && weeksPerSprint == -1) {
                weeksPerSprint = null;
            }
            target.setWeeksPerSprint(weeksPerSprint);
        }
        if (allowNull || source.getIterationStartType() != null) {
            target.setIterationStartType(source.getIterationStartType());
        }

        return null;
    }

    @GET
    @Path("{id}/resources")
    public Response getAllResources(@PathParam("id") String teamId, @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
        return handler.getAllResources(EntityContext.from(teamId, expectedPlanVersion));
    }

    @POST
    @Path("{id}/resources")
    public Response addResourceToTeam(@PathParam("id") String teamId, @QueryParam("planVersion") Long expectedPlanVersion,
            RestResource newResource) throws Exception {
        return handler.addResourceToTeam(EntityContext.from(teamId, expectedPlanVersion), newResource);
    }

    @PUT
    @Path("{id}/resources/rank")
    public Response rankResource(@PathParam("id") String teamId, @QueryParam("planVersion") Long expectedPlanVersion, RestRank rank)
            throws Exception {
        return handler.rankResource(EntityContext.from(teamId, expectedPlanVersion), rank);
    }

    @GET
    @Path("{id}/sprints")
    public Response getAllSprints(@PathParam("id") String teamId, @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
        return handler.getAllSprints(EntityContext.from(teamId, expectedPlanVersion));
    }

    @POST
    @Path("{id}/sprints")
    public Response addSprintToTeam(@PathParam("id") String teamId, @QueryParam("planVersion") Long expectedPlanVersion,
            RestSprint newSprint) throws Exception {
        return handler.addSprintToTeam(EntityContext.from(teamId, expectedPlanVersion), newSprint);
    }

    @PUT
    @Path("{id}/sprints/rank")
    public Response rankSprint(@PathParam("id") String teamId, @QueryParam("planVersion") Long expectedPlanVersion, RestRank rank)
            throws Exception {
        return handler.rankSprint(EntityContext.from(teamId, expectedPlanVersion), rank);
    }

}
