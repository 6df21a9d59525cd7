/*
 * Gives a team's velocity per work slot index and whether it ends positive.
 */
package com.alnono.roadmap.scheduling.data.group;

public interface ITeamVelocityFunction
{
    float getVelocity(int slotIndex);

    boolean isPositiveEnding();
}
