/*
 * Serves POST /teams/{id}/velocity, which replaces a team's velocity settings with the
 * RestVelocitySettings in the request body. It builds the same kind of secured proxy over its own
 * TeamVelocityServiceHandler.Impl as TeamVelocityForecastService, keyed on team persistence.
 * Expected plan and entity versions from the query string travel to the handler inside the
 * EntityContext.
 */
package com.alnono.roadmap.common.rest.services.teams.velocity;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.people.RestVelocitySettings;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/teams/{id}/velocity")
@Component
public class TeamVelocitySettingsService {

    private final TeamVelocityServiceHandler handler;

    @Autowired
    public TeamVelocitySettingsService(SecuredInvocationHandlerFactory handlerFactory, SchedulingPlanFactory schedulingPlanFactory, PortfolioTeamPersistence teamPersistence) {
        this.handler = handlerFactory.createProxy(
                TeamVelocityServiceHandler.class,
                new TeamVelocityServiceHandler.Impl(teamPersistence, schedulingPlanFactory),
                teamPersistence);
    }

    /**
     * Both version parameters are boxed Longs, so either may be null when the query omits it.
     */
    @POST
    public Response setVelocitySettings(@PathParam("id") String teamId,
                                        @QueryParam("planVersion") Long expectedPlanVersion,
                                        @QueryParam("version") Long expectedEntityVersion,
                                        RestVelocitySettings suppliedVelocitySettings) throws Exception {
        // Argument order differs from the parameter order: the entity version comes before the
        // plan version. For example, ?planVersion=7&version=3 becomes from(teamId, 3L, 7L).
        return handler.setVelocitySettings(EntityContext.from(teamId, expectedEntityVersion, expectedPlanVersion), suppliedVelocitySettings);
    }
}
