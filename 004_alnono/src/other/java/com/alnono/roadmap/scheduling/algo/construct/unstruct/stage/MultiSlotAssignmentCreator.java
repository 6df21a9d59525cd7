/*
 * Grows one shared slot list by a slot per call, so each LP covers all slots from the release time
 * up to the current one; returns null once the slot ends after the time bound.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.alnono.calculation.CancellationState;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;

import java.util.List;

class MultiSlotAssignmentCreator extends AbstractSlotAssignmentCreator {

    public MultiSlotAssignmentCreator(CancellationState cancellationState) {
        super(cancellationState);
    }

    @Override
    List<IWorkSlot> getNextSlots(IWorkSlot nextSlot, int timeBound, List<IWorkSlot> slots) {
        if (nextSlot.getEnd() > timeBound) {
            return null;
        }
        slots.add(nextSlot);
        return slots;
    }
}
