package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkFunctionCreator;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import java.util.Collection;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * Gives each resource a points supply formed from its own availability, the summed team
 * availability and the team velocity.
 */
@Immutable
class TeamQuotaSupplyFunctionCreator {

    private static final Log LOGGER = Log.with(TeamQuotaSupplyFunctionCreator.class);

    private final WorkFunctionCreator workFunctionCreator;

    TeamQuotaSupplyFunctionCreator(WorkFunctionCreator workFunctionCreator) {
        this.workFunctionCreator = workFunctionCreator;
    }

    TeamQuotaSupplyFunctionCreator(ITimeTransformer timeTransformer) {
       this(new WorkFunctionCreator(timeTransformer));
    }

    /**
     * Determines the supply functions for all resources in the specified team.
     *
     * @param team                  the team to retrieve resource supplies from
     * @param workSlotsDefinition   the work slots the resource availabilities are created for
     * @param velocity              the team velocity
     * @return a map of each resource in the team to its supply function
     */
    Map<IResource, IWorkSlotFunction> getResourceSupplyFunctions(ITeam team, WorkSlotsDefinition workSlotsDefinition, float velocity) {
        // Both checks run before anything is built. A null collection throws NullPointerException
        // and an empty one throws IllegalArgumentException.
        Preconditions.checkNotNull(team.getResources(), "resources must not be null");
        Preconditions.checkArgument(!team.getResources().isEmpty(), "resources must be available");

        LOGGER.debug("create resource functions for team: {}", team);
        // One velocity function is created per team and shared by all resource supplies.
        LinearTeamVelocityFunction teamVelocity = LinearTeamVelocityFunction.createInstance(team, velocity);

        Map<IResource, IWorkSlotFunction> supplies = Maps.newHashMap();

        Map<IResource, IWorkSlotFunction> availabilities = getSupplies(team.getResources(), workSlotsDefinition);
        // The team sum covers only resources that got an availability, so skipped ones do not
        // count toward the total. This one instance is shared by every resource.
        ITeamAvailabilityFunction teamAvailabilityFunction = TeamAvailabilityFunction.createInstance(availabilities.values());

        for (Map.Entry<IResource, IWorkSlotFunction> entry : availabilities.entrySet()) {
            IWorkSlotFunction availability = new ResourcePointQuotaSupplyFunction(entry.getValue(), teamAvailabilityFunction, teamVelocity);
            supplies.put(entry.getKey(), availability);
            LOGGER.debug("created for resource {}: {}", entry.getKey().getId(), availabilities);
        }

        return supplies;
    }

    /**
     * Creates the availability functions of all resources in a team. Resources without an availability are skipped.
     *
     * @param resources           the team resources to be transformed
     * @param workSlotsDefinition the work slots the availabilities are created for
     * @return a map of resource -&gt; supply
     */
    private Map<IResource, IWorkSlotFunction> getSupplies(Collection<IResource> resources, WorkSlotsDefinition workSlotsDefinition) {
        // The map is keyed by IResource, so resources that are equal to each other collapse into
        // one entry.
        Map<IResource, IWorkSlotFunction> availabilities = Maps.newHashMap();

        for (IResource resource : resources) {
            // A resource with no availability is left out entirely. The result can therefore be
            // smaller than the team, or even empty.
            IWorkSlotFunction resourceAvailabilityFunction = workFunctionCreator.tryCreateWorkSlotAvailability(resource, workSlotsDefinition).orNull();
            if (resourceAvailabilityFunction != null) {
                availabilities.put(resource, resourceAvailabilityFunction);
            }
        }

        return availabilities;
    }
}
