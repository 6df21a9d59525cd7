/*
 * Computes a velocity forecast for a team, one value per sprint for count sprints, returned as a
 * RestDoubleArray. After permission checks and loading the team, it builds a time transformer from
 * the plan, a work-day presence function anchored at time 0, and weekly scrum work slots sized by
 * the sprint length. Teams with resources get, per slot, the sum of each resource's unassigned
 * work. Teams without resources get values from a linear function of the start velocity and the
 * increment. A missing velocity falls back to the plan default and a missing increment to 0.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.rest.common.CommonRestService;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.RestDoubleArray;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.common.TimeTransformer;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlan;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.point.AvailabilityRatioSupplyFunctionCreator;
import com.alnono.roadmap.common.scheduling.trafo.teams.point.LinearTeamVelocityFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.scrum.WeeklyScrumWorkSlots;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

import java.util.Map;

import javax.annotation.Nullable;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/teams/{id}/forecast")
public class TeamVelocityForecastService extends CommonRestService {

    private static final Logger LOGGER = LoggerFactory.getLogger(TeamVelocityForecastService.class);

    @GET
    public Response getVelocityForecast(@PathParam("id") String teamId, @QueryParam("count") int count,
                                        @QueryParam("velocity") Double velocity,
                                        @QueryParam("increment") Double increment)
            throws Exception
    {
        LOGGER.debug("get velocity forecast for team; {}", teamId);

        // System permissions are checked before any lookup. Plan permissions are checked only once
        // the team, and so its plan id, is known.
        PermissionUtil.checkSystemPermissions();

        ITeam team = Context.getPersistenceLayer().teams().get(teamId);
        if (team == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        PermissionUtil.checkPlanPermissions(team.getPlan().getId());

        // The scheduling plan is rebuilt from the team's plan id so the time transformer and plan
        // configuration come from it.
        IPlan plan = new SchedulingPlan(team.getPlan().getId());
        if (plan == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        ITimeTransformer timeTransformer = TimeTransformer.createFromPlan(plan);
        // Work presence is anchored at the instant that the time transformer maps to time 0.
        WorkDayPresenceFunction workPresence = new WorkDayPresenceFunction(timeTransformer.getInstant(0));
        // The sprint length used for the slots is the team's own weeksPerSprint when it is set,
        // otherwise the plan's global length.
        WeeklyScrumWorkSlots scrumSlots = new WeeklyScrumWorkSlots(teamId, getWeeks(team, plan.getPlanConfiguration()),
                workPresence);
        double usedVelocity = getVelocity(velocity, plan.getPlanConfiguration());
        double usedIncrement = getIncrement(increment);

        // A null resource list and an empty one both take the linear branch below.
        if (team.getResources() != null && !team.getResources().isEmpty()) {
            LOGGER.debug("create availability based forecast");
            AvailabilityRatioSupplyFunctionCreator transformer = new AvailabilityRatioSupplyFunctionCreator(
                    timeTransformer);

            Map<IResource, IWorkSlotFunction> resourceSupplyFunctions = transformer.getResourceSupplyFunctions(
                    team.getResources(), getWeeks(team, plan.getPlanConfiguration()), usedVelocity, usedIncrement);

            // The count query parameter sets the number of sprints, so a count of 0 yields an
            // empty array.
            double[] velocities = new double[count];
            for (int i = 0; i < velocities.length; i++) {
                double sum = 0.0;

                for (IWorkSlotFunction slotFunction : resourceSupplyFunctions.values()) {
                    // Each slot's value is the sum over all resources. For example, unassigned
                    // work of 4.0 and 6.0 in slot i gives velocities[i] = 10.0.
                    sum += slotFunction.getUnassignedWorkInWorkSlot(scrumSlots.getWorkSlotWithIndex(i));
                }

                velocities[i] = sum;
            }

            RestDoubleArray entity = new RestDoubleArray(velocities);
            return Response.ok(entity).build();
        } else {
            LOGGER.debug("create forecast for empty team");
            LinearTeamVelocityFunction function = LinearTeamVelocityFunction.createInstance(usedVelocity,
                    usedIncrement);
            double[] velocities = new double[count];
            for (int i = 0; i < velocities.length; i++) {
                // Without resources, each slot's velocity comes only from the start velocity and
                // the increment.
                velocities[i] = function.getVelocity(scrumSlots.getWorkSlotWithIndex(i));
            }

            RestDoubleArray entity = new RestDoubleArray(velocities);
            return Response.ok(entity).build();
        }
    }

    /**
     * A missing increment becomes 0.0, meaning no change in velocity from sprint to sprint.
     */
    private double getIncrement(@Nullable Double increment) {
        if (increment != null) {
            return increment;
        } else {
            return 0.0;
        }
    }

    /**
     * The team setting wins: a team value of 3 with a global length of 2 gives 3 weeks.
     */
    private int getWeeks(ITeam team, IPlanConfiguration planConfiguration) {
        if (team.getWeeksPerSprint() != null) {
            return team.getWeeksPerSprint();
        } else {
            return planConfiguration.getGlobalSprintLength();
        }
    }

    /**
     * An explicit velocity in the query overrides the plan's global default.
     */
    private double getVelocity(@Nullable Double velocity, IPlanConfiguration planConfiguration) {
        if (velocity != null) {
            return velocity;
        } else {
            return planConfiguration.getGlobalDefaultVelocity();
        }
    }

}
