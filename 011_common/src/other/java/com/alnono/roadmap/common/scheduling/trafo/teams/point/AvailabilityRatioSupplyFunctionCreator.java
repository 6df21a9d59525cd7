/*
 * Builds per-member supply functions for a point-based team from the team velocity and the
 * members' availability. It sums every member's default availability, scaled by the slot length
 * over 7, and creates each member's availability function over the slots. Each function is then
 * wrapped, together with that team sum and a linear velocity function built from velocity and
 * increment, in a ResourcePointDefaultRatioSupplyFunction. Members for which no availability
 * function can be built are left out of the result but still count toward the team sum.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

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

@Immutable
public class AvailabilityRatioSupplyFunctionCreator
{

    private final WorkFunctionCreator workFunctionCreator;

    AvailabilityRatioSupplyFunctionCreator(WorkFunctionCreator workFunctionCreator) {
        this.workFunctionCreator = workFunctionCreator;
    }

    public AvailabilityRatioSupplyFunctionCreator(ITimeTransformer timeTransformer) {
        this(new WorkFunctionCreator(timeTransformer));
    }

    /**
     * Throws on null or empty resources. Returns an empty map when the summed availability is zero
     * or negative, so callers must expect no entries even for a non-empty team.
     */
    public Map<IResource, IWorkSlotFunction> getResourceSupplyFunctions(Collection<IResource> resources, WorkSlotsDefinition workSlotsDefinition, float velocity, float increment) {
        LinearTeamVelocityFunction fixedTeamVelocity = LinearTeamVelocityFunction.createInstance(velocity, increment);
        Map<IResource, IWorkSlotFunction> supplies = Maps.newHashMap();

        Preconditions.checkNotNull(resources, "resources must not be null");
        Preconditions.checkArgument(!resources.isEmpty(), "resources must be available");

        float teamDefaultAvailability = getDefaultAvailabilitySum(resources, workSlotsDefinition);

        // Keeps a non-positive team total from reaching the wrapped functions, e.g. a team whose
        // members all have availability 0 ends here.
        if (teamDefaultAvailability <= 0.0f) {
            return Maps.newHashMap();
        }

        Map<IResource, IWorkSlotFunction> availabilities = getSupplies(resources, workSlotsDefinition);

        for (Map.Entry<IResource, IWorkSlotFunction> entry : availabilities.entrySet()) {
            IWorkSlotFunction availability = new ResourcePointDefaultRatioSupplyFunction(entry.getValue(), teamDefaultAvailability, fixedTeamVelocity);

            supplies.put(entry.getKey(), availability);
        }

        return supplies;
    }

    /**
     * A missing availability counts as 40 per member, and the sum is multiplied by slot length
     * over 7. For example, members with 40 and null and a slot length of 14 give (40 + 40) * 2 =
     * 160.
     */
    private float getDefaultAvailabilitySum(Collection<IResource> resources, WorkSlotsDefinition slotsDefinition) {
        float sum = 0.0f;

        for (IResource resource : resources) {
            Double availability = resource.getAvailability();

            if (availability == null) sum += 40.f;
            else sum += availability;
        }

        float weeksFactor = ((float)slotsDefinition.getDefaultSlotLength() / 7.f);
        return sum * weeksFactor;
    }

    private Map<IResource, IWorkSlotFunction> getSupplies(Collection<IResource> resources, WorkSlotsDefinition workSlotsDefinition) {
        Map<IResource, IWorkSlotFunction> availabilities = Maps.newHashMap();

        for (IResource resource : resources) {
            // orNull turns an absent function into null, so the member is skipped below.
            IWorkSlotFunction resourceAvailabilityFunction = workFunctionCreator.tryCreateWorkSlotAvailability(resource, workSlotsDefinition).orNull();

            if (resourceAvailabilityFunction != null) availabilities.put(resource, resourceAvailabilityFunction);
        }

        return availabilities;
    }

    /**
     * Convenience overload that reads members and the incremental adjustment from the team; a
     * missing adjustment becomes 0.
     */
    Map<IResource, IWorkSlotFunction> getResourceSupplyFunctions(ITeam team, WorkSlotsDefinition workSlotsDefinition, float velocity) {
        return getResourceSupplyFunctions(team.getResources(), workSlotsDefinition, velocity, getIncrement(team.getIncrementalAdjustment()));
    }

    private float getIncrement(Double increment) {
        if (increment != null) return increment.floatValue();
        else return 0.0f;
    }

}
