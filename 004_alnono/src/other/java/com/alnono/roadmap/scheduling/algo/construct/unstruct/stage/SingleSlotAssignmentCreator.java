/*
 * Models each slot on its own by returning a fresh one-element list per call, so each LP sees only
 * that slot's work; returns null once the slot ends after the time bound.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.google.common.collect.Lists;
import com.alnono.calculation.CancellationState;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;

import java.util.List;

class SingleSlotAssignmentCreator extends AbstractSlotAssignmentCreator {

    public SingleSlotAssignmentCreator(CancellationState cancellationState) {
        super(cancellationState);
    }

    @Override
    List<IWorkSlot> getNextSlots(IWorkSlot nextSlot, int timeBound, List<IWorkSlot> slots) {
        if (nextSlot.getEnd() > timeBound) {
            return null;
        }
        return Lists.newArrayList(nextSlot);
    }
}
