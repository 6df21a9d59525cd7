/*
 * Describes kanban work slots in which each time step is its own slot, so slot i starts and ends
 * at step i and has index i. Lookups by time step, index or release time all reduce to a
 * single-step WorkSlot under the group id. Slots are not strict. Only the search for full presence
 * reads the shared work-day presence function.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.kanban;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotsDefintion;
import com.alnono.roadmap.scheduling.data.resources.WorkSlot;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Work slot definition with one slot per time step.
 */
@Immutable
class KanbanSlots implements IWorkSlotsDefintion {

    private final String groupId;
    private final WorkDayPresenceFunction workDayPresenceFunction;


    public KanbanSlots(String groupId, WorkDayPresenceFunction workDayPresenceFunction) {
        this.groupId = groupId;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    @Override
    public int getNextWorkSlotStart(int timeStep) {
        // Every step starts a new slot, so the next start is the following step.
        return timeStep + 1;
    }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime) {
        return new WorkSlot(groupId, releaseTime, releaseTime, releaseTime);
    }

    @Override
    public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
        // The slot covering step 4 is followed by the slot at step 5.
        return getNextValidWorkSlotForReleaseTime(workSlot.getEnd() + 1);
    }

    @Override
    public List<IWorkSlot> getWorkSlotsBetween(int startTime, int endTime) {
        List<IWorkSlot> slots = Lists.newArrayList();
        // Both bounds are inclusive, so 2 to 4 gives three slots, and a start after the end gives
        // an empty list.
        for (int i = startTime; i <= endTime; i++) {
            slots.add(new WorkSlot(groupId, i, i, i));
        }
        return slots;
    }

    @Override
    public boolean isWorkSlotStrict() {
        return false;
    }

    @Override
    public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep) {
        // Advances one step at a time until the presence function reports true. The loop has no
        // bound, so it returns only once some later step has presence.
        while (!workDayPresenceFunction.getAt(timeStep)) {
            timeStep++;
        }

        return getNextValidWorkSlotForReleaseTime(timeStep);
    }

    @Override
    public IWorkSlot getWorkSlotWithIndex(int slotIndex) {
        return new WorkSlot(groupId, slotIndex, slotIndex, slotIndex);
    }

    @Override
    public IWorkSlot getWorkSlotContainingTimeStep(int timeStep) {
        return getWorkSlotWithIndex(timeStep);
    }
}
