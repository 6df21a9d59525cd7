package com.alnono.roadmap.scheduling.algo.construct.common;

/**
 * Anything that has an earliest time step at which it may be scheduled.
 */
public interface IHasLowerTimeBound {

    /**
     * 
     * @return the smallest time step where the item can be scheduled (lower
     *         bound on start time)
     */
    int getLowerTimeBound();
}
