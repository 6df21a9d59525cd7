package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

/**
 * Calculates the velocity a resource can provide by Quant(i) = TV(i) * PS(i), with TV(i) the team velocity at work slot
 * slot i and PS(i) the ratio of capacity of the person and available person capacity in the team at work slot slot i.
 */
class ResourcePointQuotaSupplyFunction implements IWorkSlotFunction
{

    final private IWorkSlotFunction resourceAvailabilityFunction;

    final private ITeamAvailabilityFunction teamAvailabilityFunction;

    final private ITeamVelocityFunction teamVelocityFunction;

    ResourcePointQuotaSupplyFunction( IWorkSlotFunction resourceAvailabilityFunction,
            ITeamAvailabilityFunction teamAvailabilityFunction, ITeamVelocityFunction teamVelocityFunction )
    {
        // A resource that ends positive needs a team availability that also ends positive.
        Preconditions
                .checkArgument(
                        teamAvailabilityFunction.isPositiveEnding() || !resourceAvailabilityFunction.isPositiveEnding(),
                        "incompatible availability functions" );
        // The team's first regular step must not come before the resource's.
        Preconditions.checkArgument(
                teamAvailabilityFunction.getFirstRegularTimeStep() >= resourceAvailabilityFunction
                        .getFirstRegularTimeStep(), "incompatible availability functions" );
        this.resourceAvailabilityFunction = resourceAvailabilityFunction;
        this.teamAvailabilityFunction = teamAvailabilityFunction;
        this.teamVelocityFunction = teamVelocityFunction;
    }

    @Override
    public double getUnassignedWorkInWorkSlot( int slotIndex )
    {
        double teamAvailable = teamAvailabilityFunction.getUnassignedWorkInWorkSlot( slotIndex );
        // A zero or negative team sum yields no supply and also keeps the division below from
        // running on zero.
        if ( teamAvailable <= 0.0 )
        {
            return 0.0;
        }
        double resourceAvailable = resourceAvailabilityFunction.getUnassignedWorkInWorkSlot( slotIndex );
        // The resource's share of the team sum, e.g. team 10, resource 4 and velocity 20 give 20 *
        // 0.4 = 8.
        double availabilityFactor = resourceAvailable / teamAvailable;
        double teamVelocity = teamVelocityFunction.getVelocity( slotIndex );
        return teamVelocity * availabilityFactor;
    }

    @Override
    public int getFirstRegularTimeStep()
    {
        // Reports the team's first regular step, which the constructor keeps at or after the
        // resource's, since the quota varies with the team sum until then.
        return teamAvailabilityFunction.getFirstRegularTimeStep();
    }

    @Override
    public boolean isPositiveEnding()
    {
        // ending is positive if both functions end positive
        return resourceAvailabilityFunction.isPositiveEnding() && teamVelocityFunction.isPositiveEnding();
    }

}
