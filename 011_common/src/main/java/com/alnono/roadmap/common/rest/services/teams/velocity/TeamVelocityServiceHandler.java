/*
 * Stores a team's velocity settings and computes a velocity forecast over a number of work slots.
 * The interface methods carry annotations that declare the access level and the version increments
 * each call requests; the nested Impl does the work. Setting writes the velocity, incremental
 * adjustment and auto-adjust flag through team persistence. Forecasting rebuilds the scheduling
 * plan from the plan id and derives a time transformer, a presence function and sprint work slots.
 * It then either sums per-resource supply functions slot by slot or, for a team without resources,
 * evaluates a linear velocity function; a null velocity falls back to the plan default and a null
 * increment to zero.
 */
package com.alnono.roadmap.common.rest.services.teams.velocity;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Objects;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.RestDoubleArray;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.people.RestVelocitySettings;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.common.TimeTransformer;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints.ScrumSprintTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.point.AvailabilityRatioSupplyFunctionCreator;
import com.alnono.roadmap.common.scheduling.trafo.teams.point.LinearTeamVelocityFunction;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import java.util.Map;

import javax.annotation.Nullable;
import javax.ws.rs.core.Response;

public interface TeamVelocityServiceHandler {

    /**
     * Declared as a user-access write that asks for both the plan version and this team's entity
     * version to be incremented.
     */
    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.On)
    Response setVelocitySettings(EntityContext<ITeam> context, RestVelocitySettings velocitySettings)  throws Exception;

    /**
     * Requires the team entity, which the implementation reads through context.getEntity(); the
     * parameter named weeks arrives in Impl as count, the number of forecast slots.
     */
    @AuthorizedPlanReadAccess(entityNeeded = true)
    Response getVelocityForecast(EntityContext<ITeam> context, int weeks, @Nullable Double defaultVelocity, @Nullable Double defaultIncrement)  throws Exception;

    /**
     * Holds only its two injected collaborators, so one instance can serve any number of calls.
     */
    public static class Impl implements TeamVelocityServiceHandler {

        private final static Log LOGGER = Log.with(TeamVelocityServiceHandler.class);

        private final PortfolioTeamPersistence teamPersistence;
        private final SchedulingPlanFactory schedulingPlanFactory;

        public Impl(PortfolioTeamPersistence teamPersistence, SchedulingPlanFactory schedulingPlanFactory) {
            this.teamPersistence = teamPersistence;
            this.schedulingPlanFactory = schedulingPlanFactory;
        }

        @Override
        public Response setVelocitySettings(EntityContext<ITeam> context, RestVelocitySettings velocitySettings) throws Exception {
            // A missing request body is replaced by settings whose three values are all null, so
            // persistence is still called instead of a null dereference happening here.
            RestVelocitySettings actualSettings = Objects.firstNonNull(velocitySettings, new RestVelocitySettings(null, null, null));
            this.teamPersistence.updateVelocitySettings(context.getEntityId(), actualSettings.getVelocity(), actualSettings.getIncrementalAdjustment(), actualSettings.getAutoAdjustToAbsences());
            // The team was updated in place, so the entity context builds the update response.
            return context.okForEntityUpdate();
        }

        /**
         * Returns a velocity forecast for the given number of work slots.
         */
        @Override
        public Response getVelocityForecast(EntityContext<ITeam> context, int count, @Nullable Double velocity, @Nullable Double increment) throws Exception {
            final ITeam team = context.getEntity();
            LOGGER.debug("get velocity forecast for team: {}", team.getId());

            // The whole plan is rebuilt on every call; if the factory returns null for the plan
            // id, the caller gets a bad request carrying an entity-not-found message.
            FullContentSchedulingPlan schedulingPlan = schedulingPlanFactory.create(context.getEntityInfo().getPlanId());
            if (schedulingPlan == null) {
                return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
            }
            ITimeTransformer transformer = TimeTransformer.createFromPlan(schedulingPlan);
            // Instant 0 of the plan's time scale is the origin for working-day presence.
            WorkDayPresenceFunction presenceFunction = new WorkDayPresenceFunction(transformer.getInstant(0));
            // The scheduling copy of the team is found by id; the loop does not stop at a match,
            // so if ids repeat, the last matching team wins.
            SchedulingTeam schedulingTeam = null;
            for (SchedulingTeam planTeam : schedulingPlan.getTeams()) {
                if (planTeam.getId().equals(team.getId())) {
                    schedulingTeam = planTeam;
                }
            }
            // Slot boundaries use the plan's global sprint length, not any per-team sprint length.
            WorkSlotsDefinition scrumWorkSlots = new ScrumSprintTransformer(transformer, presenceFunction).createWorkSlotDefinition(schedulingTeam, schedulingPlan.getPlanConfiguration().getGlobalSprintLength());

            // Both values are narrowed to float; for example, a null velocity with a plan default
            // of 20.0 yields 20.0f, and a null increment yields 0.0f.
            float modifiedVelocity = getVelocity(velocity, schedulingPlan.getPlanConfiguration());
            float modifiedIncrement = getIncrement(increment);

            // Which branch runs depends on the resources of the context entity, while the supply
            // functions are built from the resources of the scheduling team found above.
            if (team.getResources() != null && !team.getResources().isEmpty()) {
                LOGGER.debug("create availability based forecast");
                AvailabilityRatioSupplyFunctionCreator supplyFunctionTransformer = new AvailabilityRatioSupplyFunctionCreator(transformer, presenceFunction);
                Map<SchedulingResource, IWorkSlotFunction> availableResources = supplyFunctionTransformer.getResourceSupplyFunctions(schedulingTeam.getResources(), schedulingPlan, scrumWorkSlots, modifiedVelocity, modifiedIncrement);
                // Entry i is the sum of unassigned work in slot i across all resources; for
                // example, resources with 3.5 and 2.0 in slot 0 give 5.5. A count of 0 gives an
                // empty array.
                double[] weeklyVelocity = new double[count];
                for (int i = 0; i < weeklyVelocity.length; i++) {
                    double velocityForWeek = 0.0f;
                    for (IWorkSlotFunction availableResource : availableResources.values()) {
                        float value = availableResource.getUnassignedWorkInWorkSlot(i);
                        velocityForWeek += value;
                    }
                    weeklyVelocity[i] = velocityForWeek;
                }
                RestDoubleArray result = new RestDoubleArray(weeklyVelocity);
                return Response.ok(result).build();
            }
            else {
                LOGGER.debug("create forecast for empty team");
                // Without resources there is nothing to sum, so entry i is simply the linear
                // function's velocity for slot i.
                LinearTeamVelocityFunction velocityFunction = LinearTeamVelocityFunction.createInstance(modifiedVelocity, modifiedIncrement);
                double[] weeklyVelocity = new double[count];
                for (int i = 0; i < weeklyVelocity.length; i++) {
                    weeklyVelocity[i] = velocityFunction.getVelocity(i);
                }
                RestDoubleArray result = new RestDoubleArray(weeklyVelocity);
                return Response.ok(result).build();
            }
        }

        /**
         * A null increment means no increment from slot to slot.
         */
        private static float getIncrement(@Nullable Double increment) {
            if (increment != null) {
                return increment.floatValue();
            }
            return 0.0f;
        }

        /**
         * A sprint length set on the team overrides the plan's global sprint length.
         */
        private static int getWeeks(ITeam team, IPlanConfiguration planConfiguration) {
            if (team.getWeeksPerSprint() != null) {
                return team.getWeeksPerSprint();
            }
            else {
                return planConfiguration.getGlobalSprintLength();
            }
        }

        /**
         * An explicit velocity wins over the plan's global default; converting to float can lose
         * precision for large or very precise doubles.
         */
        private static float getVelocity(@Nullable Double velocity, IPlanConfiguration planConfiguration) {
            if (velocity != null) {
                return velocity.floatValue();
            }
            else {
                return planConfiguration.getGlobalDefaultVelocity().floatValue();
            }
        }

    }
}
