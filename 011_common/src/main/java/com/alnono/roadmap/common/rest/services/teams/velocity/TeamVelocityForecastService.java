/*
 * Serves GET /teams/{id}/forecast, which returns a velocity forecast for one team. The constructor
 * wraps a new TeamVelocityServiceHandler.Impl in a proxy made by SecuredInvocationHandlerFactory,
 * with the team persistence as the last argument. Each request then goes through that proxy rather
 * than to the implementation directly.
 */
package com.alnono.roadmap.common.rest.services.teams.velocity;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Returns a forecast of team velocity.
 */
@Path("/teams/{id}/forecast")
@Component
public class TeamVelocityForecastService {

    /**
     * Proxy built once in the constructor and reused by every request.
     */
    private final TeamVelocityServiceHandler handler;

    @Autowired
    public TeamVelocityForecastService(SecuredInvocationHandlerFactory handlerFactory, SchedulingPlanFactory schedulingPlanFactory, PortfolioTeamPersistence teamPersistence) {
        this.handler = handlerFactory.createProxy(
                TeamVelocityServiceHandler.class,
                new TeamVelocityServiceHandler.Impl(teamPersistence, schedulingPlanFactory),
                teamPersistence);
    }

    /**
     * count is a primitive int, so when the query parameter is missing JAX-RS passes 0. velocity
     * and increment are boxed and arrive as null when absent.
     */
    @GET
    public Response getVelocityForecast(@PathParam("id") String teamId,
                                        @QueryParam("count") int count,
                                        @QueryParam("velocity") Double velocity,
                                        @QueryParam("increment") Double increment) throws Exception {
        // The context carries only the team id, with no expected versions, unlike the POST in
        // TeamVelocitySettingsService.
        return handler.getVelocityForecast(EntityContext.from(teamId), count, velocity, increment);
    }

}
