package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

/**
 * Interface for an object that may be used as a utility for keeping track of work assignments within
 * {@link IWorkSlot}s.
 */
public interface IMutableWorkSlotFunction extends IWorkSlotFunction {

    /**
     * Adds the given ammount to the internal value for the given work slot.
     * 
     * @param workSlot
     *            the work slot to modify
     * @param amount
     *            the workunits to add
     */
    void add(IWorkSlot workSlot, double amount);
}
