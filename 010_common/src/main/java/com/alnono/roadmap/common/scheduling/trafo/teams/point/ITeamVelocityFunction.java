package com.alnono.roadmap.common.scheduling.trafo.teams.point;

/**
 * Defines the velocity for a team with a single function.
 */
interface ITeamVelocityFunction {

    /**
     * Get the team's velocity.
     * @param slotIndex the slot index to get the velocity for
     * @return the team's velocity for given slot
     */
    float getVelocity(int slotIndex);

    /**
     * Returns whether the velocity function is positive ending.
     *
     * @return whether the function is positive ending
     */
    boolean isPositiveEnding();
}
