/*
 * Exposes a team velocity function as a work slot function, reporting each slot's velocity as that
 * slot's unassigned work.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

class TeamVelocitySupplyWrapper implements IWorkSlotFunction {

    private final ITeamVelocityFunction teamVelocity;

    TeamVelocitySupplyWrapper(final ITeamVelocityFunction teamVelocity) {
        this.teamVelocity = teamVelocity;
    }

    @Override
    public float getUnassignedWorkInWorkSlot(int workSlotIndex) {
        return teamVelocity.getVelocity(workSlotIndex);
    }

    @Override
    public int getFirstRegularTimeStep() {
        // Counts as regular from slot 0; positive ending follows the velocity function.
        return 0;
    }

    @Override
    public boolean isPositiveEnding() {
        return teamVelocity.isPositiveEnding();
    }
}
