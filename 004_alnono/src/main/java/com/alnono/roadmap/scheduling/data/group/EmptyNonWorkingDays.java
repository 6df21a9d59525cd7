/*
 * Treats every time step as a work step; the single INSTANCE is shared.
 */
package com.alnono.roadmap.scheduling.data.group;

class EmptyNonWorkingDays implements IsWorkTimeStep
{

    static final EmptyNonWorkingDays INSTANCE = new EmptyNonWorkingDays();

    @Override
    public boolean isWorkTimeStep(int timeStep)
    {
        return true;
    }

}
