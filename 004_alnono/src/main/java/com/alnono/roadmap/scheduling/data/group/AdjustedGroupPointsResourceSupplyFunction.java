/*
 * Converts a resource's availability per work slot into points: team velocity is scaled by the
 * ratio of the resource's availability to the default team availability in that slot. Restricted
 * slots give no unassigned work but still report a restricted figure.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;
import com.alnono.util.function.IImmutableDiscreteStepFunction;

import javax.annotation.concurrent.Immutable;

@Immutable
public class AdjustedGroupPointsResourceSupplyFunction implements IWorkSlotFunction
{

    private final IWorkSlotFunction resourceAvailabilityFunction;
    private final ITeamVelocityFunction teamVelocityFunction;
    private final WorkSlotsDefinition workSlotsDefinition;
    private final IImmutableDiscreteStepFunction defautlTeamAvailability;

    public AdjustedGroupPointsResourceSupplyFunction(IWorkSlotFunction resourceAvailabilityFunction, IImmutableDiscreteStepFunction defaultTeamAvailability, ITeamVelocityFunction teamVelocityFunction,
            WorkSlotsDefinition workSlotsDefinition)
    {
        this.resourceAvailabilityFunction = resourceAvailabilityFunction;
        this.defautlTeamAvailability = defaultTeamAvailability;
        this.teamVelocityFunction = teamVelocityFunction;
        this.workSlotsDefinition = workSlotsDefinition;
    }

    @Override
    public float getUnassignedWorkInWorkSlot(int slotIndex)
    {
        // Restricted slots offer no unassigned work regardless of the resource's availability.
        if (workSlotsDefinition.isRestrictedWorkSlot(slotIndex))
        {
            return 0;
        }

        float resourceAvailable = resourceAvailabilityFunction.getUnassignedWorkInWorkSlot(slotIndex);
        // Returning early on zero also avoids 0 divided by a zero default availability, which
        // would yield NaN.
        if (resourceAvailable == 0f)
        {
            return 0;
        }
        else
        {
            // Example: resource availability 4 against default 8 gives factor 0.5; with velocity
            // 20 the slot supplies 10 points.
            float availabilityFactor = resourceAvailable / defautlTeamAvailability.getAt(slotIndex);
            float teamVelocity = teamVelocityFunction.getVelocity(slotIndex);

            return teamVelocity * availabilityFactor;
        }
    }

    @Override
    public float getRestrictedAvailability(int slotIndex)
    {
        // Same formula as for unassigned work, but without the restricted-slot check.
        float resourceAvailable = resourceAvailabilityFunction.getRestrictedAvailability(slotIndex);
        if (resourceAvailable == 0f)
        {
            return 0;
        }
        else
        {
            float availabilityFactor = resourceAvailable / defautlTeamAvailability.getAt(slotIndex);
            float teamVelocity = teamVelocityFunction.getVelocity(slotIndex);

            return teamVelocity * availabilityFactor;
        }
    }

    @Override
    public int getFirstRegularTimeStep()
    {
        return resourceAvailabilityFunction.getFirstRegularTimeStep();
    }

    @Override
    public boolean isPositiveEnding()
    {
        // Only the resource and velocity functions decide positive ending; the default
        // availability is not consulted.
        return resourceAvailabilityFunction.isPositiveEnding() && teamVelocityFunction.isPositiveEnding();
    }

}
