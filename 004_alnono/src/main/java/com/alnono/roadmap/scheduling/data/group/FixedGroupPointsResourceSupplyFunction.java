/*
 * Turns resource availability into points by scaling team velocity by the resource's share of the
 * team availability in each slot. The constructor checks that the resource and team availability
 * functions are compatible.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

public class FixedGroupPointsResourceSupplyFunction implements IWorkSlotFunction
{

    private final IWorkSlotFunction resourceAvailabilityFunction;
    private final ITeamAvailabilityFunction teamAvailabilityFunction;
    private final ITeamVelocityFunction teamVelocityFunction;

    public FixedGroupPointsResourceSupplyFunction(IWorkSlotFunction resourceAvailabilityFunction, ITeamAvailabilityFunction teamAvailabilityFunction, ITeamVelocityFunction teamVelocityFunction)
    {
        // If the resource function ends positive, the team function must too, or later slots could
        // divide resource availability by zero team availability. The team's first regular step
        // may not precede the resource's.
        Preconditions.checkArgument(teamAvailabilityFunction.isPositiveEnding() || !resourceAvailabilityFunction.isPositiveEnding(), "incompatible availability functions");
        Preconditions.checkArgument(teamAvailabilityFunction.getFirstRegularTimeStep() >= resourceAvailabilityFunction.getFirstRegularTimeStep(), "incompatible availability functions");

        this.resourceAvailabilityFunction = resourceAvailabilityFunction;
        this.teamAvailabilityFunction = teamAvailabilityFunction;
        this.teamVelocityFunction = teamVelocityFunction;
    }

    @Override
    public float getUnassignedWorkInWorkSlot(int slotIndex)
    {
        float teamAvailable = teamAvailabilityFunction.getUnassignedWorkInWorkSlot(slotIndex);
        // Zero or negative team availability yields zero, which also keeps the division below from
        // dividing by zero.
        if (teamAvailable <= 0)
        {
            return 0;
        }
        else
        {
            float resourceAvailable = resourceAvailabilityFunction.getUnassignedWorkInWorkSlot(slotIndex);
            // Example: resource availability 3 of team availability 6 gives factor 0.5; with
            // velocity 12 the slot supplies 6 points.
            float availabilityFactor = resourceAvailable / teamAvailable;
            float teamVelocity = teamVelocityFunction.getVelocity(slotIndex);

            return teamVelocity * availabilityFactor;
        }
    }

    @Override
    public float getRestrictedAvailability(int slotIndex)
    {
        // Same calculation as for unassigned work, using each function's restricted availability.
        float teamAvailable = teamAvailabilityFunction.getRestrictedAvailability(slotIndex);
        if (teamAvailable <= 0)
        {
            return 0;
        }
        else
        {
            float resourceAvailable = resourceAvailabilityFunction.getRestrictedAvailability(slotIndex);
            float availabilityFactor = resourceAvailable / teamAvailable;
            float teamVelocity = teamVelocityFunction.getVelocity(slotIndex);

            return teamVelocity * availabilityFactor;
        }
    }

    @Override
    public int getFirstRegularTimeStep()
    {
        // Given the constructor check, this maximum always equals the team function's first
        // regular step.
        return Math.max(resourceAvailabilityFunction.getFirstRegularTimeStep(), teamAvailabilityFunction.getFirstRegularTimeStep());
    }

    @Override
    public boolean isPositiveEnding()
    {
        // Team availability is not part of this test; the constructor already tied its ending to
        // the resource's.
        return resourceAvailabilityFunction.isPositiveEnding() && teamVelocityFunction.isPositiveEnding();
    }

}
