/*
 * Package-private interface that maps a slot index to a velocity, plus a flag about how it ends.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.point;

interface ITeamVelocityFunction {

    double getVelocity(int slotIndex);

    boolean isPositiveEnding();
}
