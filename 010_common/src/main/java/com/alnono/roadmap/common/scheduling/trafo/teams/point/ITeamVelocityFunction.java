package com.alnono.roadmap.common.scheduling.trafo.teams.point;

/**
 * Defines the velocity for a team with a single function.
 */
interface ITeamVelocityFunction {

    /**
     * Get the team's velocity.
     * @param timeStep the timeStep to get the velocity for
     * @return the team's velocity for given time step
     */
    float getVelocity(int timeStep);

    /**
     * Returns whether the velocity function is positive ending.
     *
     * @return whether the function is positive ending
     */
    boolean isPositiveEnding();
}
