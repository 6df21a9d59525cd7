/*
 * Predicate that decides whether a given time step counts as work time.
 */
package com.alnono.roadmap.scheduling.data.group;

public interface IsWorkTimeStep
{
    boolean isWorkTimeStep(int timeStep);
}
