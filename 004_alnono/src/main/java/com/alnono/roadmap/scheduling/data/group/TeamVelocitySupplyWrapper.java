/*
 * Adapts a team velocity function to the per-slot work function interface, so team velocity can be
 * combined with per-resource functions. Restricted slots offer no unassigned work, though their
 * restricted availability still reports the velocity.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

public class TeamVelocitySupplyWrapper implements IWorkSlotFunction
{

    private final ITeamVelocityFunction teamVelocity;

    private final WorkSlotsDefinition workSlotsDefinition;

    public TeamVelocitySupplyWrapper( ITeamVelocityFunction teamVelocity, WorkSlotsDefinition workSlotsDefinition )
    {
        this.teamVelocity = Preconditions.checkNotNull( teamVelocity );
        this.workSlotsDefinition = Preconditions.checkNotNull( workSlotsDefinition );
    }

    @Override
    public float getUnassignedWorkInWorkSlot( int slotIndex )
    {
        // Restricted slots offer nothing for unassigned work, while restricted availability below
        // still reports the full velocity.
        if (workSlotsDefinition.isRestrictedWorkSlot( slotIndex ))
        {
            return 0;
        }
        return getRestrictedAvailability( slotIndex );
    }

    @Override
    public float getRestrictedAvailability( int slotIndex )
    {
        return teamVelocity.getVelocity( slotIndex );
    }

    @Override
    public int getFirstRegularTimeStep()
    {
        // Fixed at 0: team velocity has no time step before which it is irregular.
        return 0;
    }

    @Override
    public boolean isPositiveEnding()
    {
        return teamVelocity.isPositiveEnding();
    }
}
