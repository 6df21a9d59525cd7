/*
 * Adapts a team velocity function to the work slot interface, so each slot's unassigned work is
 * the team velocity for that slot and the ending follows the velocity function.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

/*
 * wraps team velocity function to be used for scheduling
 */
class TeamVelocitySupplyWrapper implements IWorkSlotFunction
{

    private final ITeamVelocityFunction teamVelocity;

    TeamVelocitySupplyWrapper( ITeamVelocityFunction teamVelocity )
    {
        this.teamVelocity = teamVelocity;
    }

    @Override
    public double getUnassignedWorkInWorkSlot( int workSlotIndex )
    {
        return teamVelocity.getVelocity( workSlotIndex );
    }

    @Override
    public int getFirstRegularTimeStep()
    {
        // Reports slot zero as the first regular step without consulting the velocity function.
        return 0;
    }

    @Override
    public boolean isPositiveEnding()
    {
        return teamVelocity.isPositiveEnding();
    }
}
