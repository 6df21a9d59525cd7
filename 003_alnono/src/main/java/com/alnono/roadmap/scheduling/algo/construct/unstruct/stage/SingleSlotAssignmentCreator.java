package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;

import java.util.List;

/**
 * Assignment creator that considers only one work slot at a time.
 * 
 */
class SingleSlotAssignmentCreator extends AbstractSlotAssignmentCreator {

    /**
     * Returns a fresh one-element list each step, which discards earlier slots. A slot ending
     * exactly at the bound is still included.
     */
    @Override
    List<IWorkSlot> getNextSlots(IWorkSlot nextSlot, int timeBound, List<IWorkSlot> slots) {
        if (nextSlot.getEnd() > timeBound) {
            return null;
        }

        return Lists.newArrayList(nextSlot);
    }

}
