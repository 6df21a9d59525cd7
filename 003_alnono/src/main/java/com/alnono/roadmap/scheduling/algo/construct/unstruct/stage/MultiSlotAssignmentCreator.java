package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;

import java.util.List;

/**
 * Assignment creator that accumulates all work slots up to the time bound.
 * 
 */
class MultiSlotAssignmentCreator extends AbstractSlotAssignmentCreator {

    /**
     * Appends to the list passed in and returns that same list, so the slots accumulate across
     * steps. A slot ending exactly at the bound is still included.
     */
    @Override
    List<IWorkSlot> getNextSlots(IWorkSlot nextSlot, int timeBound, List<IWorkSlot> slots) {
        if (nextSlot.getEnd() > timeBound) {
            return null;
        }

        slots.add(nextSlot);
        return slots;
    }

}
