/*
 * Builds point supply functions for a team whose velocity is split by quota among its members.
 * getResourceSupplyFunctions creates one velocity function for the team, an availability function
 * per resource through WorkFunctionCreator, and one TeamAvailabilityFunction summing those
 * availabilities. Each resource then gets a ResourcePointQuotaSupplyFunction that shares the two
 * team functions, so its points follow its share of the team's availability. Resources without an
 * availability function are left out of both the sum and the result.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.SchedulingPerson;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.data.entities.plans.PersonMapping;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkFunctionCreator;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
class TeamQuotaSupplyFunctionCreator {

    private static final Log LOGGER = Log.with(TeamQuotaSupplyFunctionCreator.class);

    private final WorkFunctionCreator workFunctionCreator;

    TeamQuotaSupplyFunctionCreator(final WorkFunctionCreator workFunctionCreator) {
        this.workFunctionCreator = workFunctionCreator;
    }

    TeamQuotaSupplyFunctionCreator(final ITimeTransformer timeTransformer,
            final WorkDayPresenceFunction workDayPresenceFunction) {
        this(new WorkFunctionCreator(timeTransformer, workDayPresenceFunction));
    }

    Map<SchedulingResource, IWorkSlotFunction> getResourceSupplyFunctions(SchedulingTeam team,
            final PersonMapping personMapping, final WorkSlotsDefinition workSlotsDefinition, final float velocity) {
        // The team must list at least one resource. The result can still be empty when no resource
        // gets an availability function; the team function then sums nothing.
        Preconditions.checkNotNull(team.getResources(), "resources must not be null");
        Preconditions.checkArgument(!team.getResources().isEmpty(), "resources must be available");

        LOGGER.debug("create resource functions for team: %s", team);
        // One velocity function, from the caller's velocity and the team's incremental adjustment,
        // serves every resource.
        LinearTeamVelocityFunction teamVelocity = LinearTeamVelocityFunction.createInstance(team, velocity);
        Map<SchedulingResource, IWorkSlotFunction> supplies = Maps.newHashMap();

        Map<SchedulingResource, IWorkSlotFunction> availabilities = getSupplies(team.getResources(), personMapping,
                workSlotsDefinition);

        // The team function is built from the map's values before the loop, so it covers exactly
        // the resources that receive a supply function. This satisfies both constructor checks in
        // ResourcePointQuotaSupplyFunction and makes each slot's shares add up to the velocity.
        TeamAvailabilityFunction teamAvailabilityFunction = TeamAvailabilityFunction
                .createInstance(availabilities.values());

        for (Map.Entry<SchedulingResource, IWorkSlotFunction> entry : availabilities.entrySet()) {
            IWorkSlotFunction availability = new ResourcePointQuotaSupplyFunction(
                    entry.getValue(), teamAvailabilityFunction, teamVelocity);

            supplies.put(entry.getKey(), availability);
            LOGGER.debug("created for resource %s: %s", entry.getKey().getId(), availability);
        }

        return supplies;
    }

    private Map<SchedulingResource, IWorkSlotFunction> getSupplies(final List<? extends SchedulingResource> resources,
            PersonMapping personMapping, WorkSlotsDefinition workSlotsDefinition) {
        Map<SchedulingResource, IWorkSlotFunction> availabilities = Maps.newHashMap();
        for (SchedulingResource resource : resources) {
            // Every resource's person must be in the mapping, because Optional.get throws when it
            // is absent. An absent availability from WorkFunctionCreator only leaves the resource
            // out.
            SchedulingPerson person = personMapping.getPerson(resource.getPersonId()).get();
            IWorkSlotFunction resourceAvailabilityFunction = workFunctionCreator
                    .tryCreateWorkSlotAvailability(resource, person, workSlotsDefinition).orNull();

            if (resourceAvailabilityFunction != null) {
                availabilities.put(resource, resourceAvailabilityFunction);
            }
        }

        return availabilities;
    }
}
