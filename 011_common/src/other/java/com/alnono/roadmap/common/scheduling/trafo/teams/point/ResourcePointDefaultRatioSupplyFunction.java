package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

import javax.annotation.concurrent.Immutable;

/**
 * Calculates the velocity a resource can provide by UnassignedWorkInWorkSlot(i) = (1 / defaultSum) * V(i) * R(i),
 * given the default sum defaultSum of availability, V(i) the expected capacity per work slot, and R(i) the availability
 * of the person during the work slot.
 */
@Immutable
class ResourcePointDefaultRatioSupplyFunction implements IWorkSlotFunction
{

    private final IWorkSlotFunction resourceAvailabilityFunction;

    private final ITeamVelocityFunction teamVelocityFunction;

    private final double defautlTeamAvailability;

    ResourcePointDefaultRatioSupplyFunction( IWorkSlotFunction resourceAvailabilityFunction,
            double defaultTeamAvailability, ITeamVelocityFunction teamVelocityFunction )
    {
        // Guards the division in getUnassignedWorkInWorkSlot; a zero or negative default sum is
        // rejected at construction.
        Preconditions.checkArgument( defaultTeamAvailability > 0.0, "team availability must be greater 0" );
        this.resourceAvailabilityFunction = resourceAvailabilityFunction;
        this.defautlTeamAvailability = defaultTeamAvailability;
        this.teamVelocityFunction = teamVelocityFunction;
    }

    @Override
    public double getUnassignedWorkInWorkSlot( int slotIndex )
    {
        /* calculate factor of the resource availability form default availability */
        double resourceAvailable = resourceAvailabilityFunction.getUnassignedWorkInWorkSlot( slotIndex );
        // Scales by a fixed default rather than the team's current sum, e.g. resource 2.5 of
        // default 5 with velocity 10 gives 10 * 0.5 = 5.
        double availabilityFactor = resourceAvailable / defautlTeamAvailability;
        /* get the default team velocity */
        double teamVelocity = teamVelocityFunction.getVelocity( slotIndex );

        return teamVelocity * availabilityFactor;
    }

    @Override
    public int getFirstRegularTimeStep()
    {
        return resourceAvailabilityFunction.getFirstRegularTimeStep();
    }

    /**
     * Only the team velocity's ending is combined with the resource's here.
     */
    @Override
    public boolean isPositiveEnding()
    {
        // ending is positive if both functions end positive
        return resourceAvailabilityFunction.isPositiveEnding() && teamVelocityFunction.isPositiveEnding();
    }

}
