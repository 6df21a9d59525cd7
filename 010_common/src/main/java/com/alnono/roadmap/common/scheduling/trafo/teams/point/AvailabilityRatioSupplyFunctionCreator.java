/*
 * Builds per-resource supply functions for a points team from each member's availability.
 * getResourceSupplyFunctions creates one velocity function from the velocity and increment. It
 * sums the default availability of all resources, scaled to the slot length, and builds each
 * resource's availability function through WorkFunctionCreator. Each of those is wrapped in a
 * ResourcePointDefaultRatioSupplyFunction together with the team total and the shared velocity
 * function. The team overload reads the resources and the increment from the team. The presence
 * function supplies default weekly hours here, and the public constructor also passes it to the
 * WorkFunctionCreator.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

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

/**
 * Helper class that creates the supply function for points teams according to resource availability
 */
@Immutable
public class AvailabilityRatioSupplyFunctionCreator {

    /**
     * Builds each resource's availability over the team's slots; absent results leave that
     * resource out.
     */
    private final WorkFunctionCreator workFunctionCreator;
    /**
     * Gives the weekly hours counted for a resource whose availability is null.
     */
    private final WorkDayPresenceFunction workDayPresenceFunction;

    /**
     * Creates instance with given parameters.
     *
     * @param workFunctionCreator creator for availability functions
     * @param workDayPresenceFunction provides day enabled function for team
     */
    AvailabilityRatioSupplyFunctionCreator(WorkFunctionCreator workFunctionCreator,
                                           WorkDayPresenceFunction workDayPresenceFunction) {
        this.workFunctionCreator = workFunctionCreator;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    /**
     * Creates instance with given parameters.
     *
     * @param timeTransformer provides initial project time related functions
     * @param workDayPresenceFunction provides day enabled function for team
     */
    public AvailabilityRatioSupplyFunctionCreator(ITimeTransformer timeTransformer,
                                                  WorkDayPresenceFunction workDayPresenceFunction) {
        // The same presence function feeds both the availability functions and the default hours.
        this(new WorkFunctionCreator(timeTransformer, workDayPresenceFunction), workDayPresenceFunction);
    }

    /**
     * Gets the team resource supply functions for given team according to resource availability.
     *
     * @param resources team resources
     * @param plan the person map
     * @param workSlotsDefinition work slot definition for team
     * @param velocity the team velocity
     * @param increment the team adjustment increment
     * @return a map with the supply for each resource
     */
    public Map<SchedulingResource, IWorkSlotFunction> getResourceSupplyFunctions(List<? extends SchedulingResource> resources,
                                                                                 PersonMapping plan,
                                                                                 WorkSlotsDefinition workSlotsDefinition,
                                                                                 float velocity,
                                                                                 float increment) {
        // One velocity function instance is shared by every resource's wrapper.
        LinearTeamVelocityFunction fixedTeamVelocity = LinearTeamVelocityFunction.createInstance(velocity, increment);
        Map<SchedulingResource, IWorkSlotFunction> supplies = Maps.newHashMap();

        // Null resources throw NullPointerException and an empty list throws
        // IllegalArgumentException. The team overload passes team.getResources() straight in, so
        // such teams fail here.
        Preconditions.checkNotNull(resources, "resources must not be null");
        Preconditions.checkArgument(!resources.isEmpty(), "resources must be available");

        float teamDefaultAvailability = getDefaultAvailabilitySum(resources, workSlotsDefinition);
        // A total of zero or less, such as all availabilities being 0, returns a new empty map.
        if ( teamDefaultAvailability <= 0 ) {
            return Maps.newHashMap();
        }

        // Resources without an availability function are missing from the result, but their
        // default availability was already counted in the total above.
        Map<SchedulingResource, IWorkSlotFunction> availabilities = getSupplies(resources, workSlotsDefinition, plan);
        for (Map.Entry<SchedulingResource, IWorkSlotFunction> entry : availabilities.entrySet()) {
            IWorkSlotFunction availability = new ResourcePointDefaultRatioSupplyFunction(entry.getValue(),
                    teamDefaultAvailability,
                    fixedTeamVelocity);
            supplies.put(entry.getKey(), availability);
        }
        return supplies;
    }

    /**
     * Adds up each resource's availability, using the default weekly hours when it is null, then
     * multiplies by slot length / 7. For example, availabilities 40 and null with a default of 40
     * give 80, and a slot length of 14 gives a factor of 2, so the result is 160.
     */
    private float getDefaultAvailabilitySum(List<? extends SchedulingResource> resources,
                                            WorkSlotsDefinition slotsDefinition) {
        float sum = 0.0f;
        for (SchedulingResource resource : resources) {
            Double availability = resource.getAvailability();
            if (availability == null) {
                sum += workDayPresenceFunction.getDefaultWeeklyHours();
            } else {
                sum += availability;
            }
        }
        // The float divisor keeps the fraction: a slot length of 10 gives about 1.43, not the 1
        // that integer division would give.
        float weeksFactor = slotsDefinition.getDefaultSlotLength() / 7.0f;
        return sum * weeksFactor;
    }

    private Map<SchedulingResource, IWorkSlotFunction> getSupplies(List<? extends SchedulingResource> resources,
                                                                   WorkSlotsDefinition workSlotsDefinition,
                                                                   PersonMapping personMapping) {
        Map<SchedulingResource, IWorkSlotFunction> availabilities = Maps.newHashMap();
        for (SchedulingResource resource : resources) {
            // Unwrapped with get(), so every resource's person id must be in the mapping.
            SchedulingPerson person = personMapping.getPerson(resource.getPersonId()).get();
            // orNull turns an absent function into null, which the check below skips.
            IWorkSlotFunction resourceAvailabilityFunction = workFunctionCreator.tryCreateWorkSlotAvailability(
                    resource, person, workSlotsDefinition).orNull();
            if (resourceAvailabilityFunction != null) {
                availabilities.put(resource, resourceAvailabilityFunction);
            }
        }
        return availabilities;
    }

    /**
     * Reads resources and increment from the team; a null incremental adjustment becomes an
     * increment of 0.
     */
    Map<SchedulingResource, IWorkSlotFunction> getResourceSupplyFunctions(SchedulingTeam team,
                                                                          PersonMapping personMapping,
                                                                          WorkSlotsDefinition workSlotsDefinition,
                                                                          float velocity) {
        return getResourceSupplyFunctions(team.getResources(),
                                          personMapping,
                                          workSlotsDefinition,
                                          velocity,
                                          getIncrement(team.getIncrementalAdjustment()));
    }

    /**
     * Narrows the Double to float, with null mapped to 0.
     */
    private float getIncrement(Double increment) {
        if (increment != null) {
            return increment.floatValue();
        }
        return 0;
    }

}
