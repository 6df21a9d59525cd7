/*
 * Defines the work-slot grid for kanban teams, in which every single time step is its own slot. A
 * slot's index, start and end all equal that time step, and every slot carries the team id as its
 * group id. Slots are not strict and have a default length of 1. Only the search for a fully
 * present slot consults the work-day presence function; every other method is plain arithmetic on
 * the time step.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.kanban;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
class KanbanSlots implements WorkSlotsDefinition {

    private static final Log LOGGER = Log.with(KanbanSlots.class);
    private final String groupId;
    private final WorkDayPresenceFunction workDayPresenceFunction;

    KanbanSlots(String groupId, WorkDayPresenceFunction workDayPresenceFunction) {
        this.groupId = groupId;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    /**
     * Slots are one step long, so the next slot begins right after the given step.
     */
    @Override
    public int getNextWorkSlotStart(int timeStep) { return timeStep + 1; }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime) {
        // Any release time is a valid slot start, so the result is simply the one-step slot at
        // that time.
        return new WorkSlot(groupId, releaseTime, releaseTime, releaseTime);
    }

    @Override
    public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
        // Takes the step after the current slot's end, e.g. a slot at 7 yields the slot at 8.
        return getNextValidWorkSlotForReleaseTime(workSlot.getEnd() + 1);
    }

    @Override
    public List<IWorkSlot> getWorkSlotsBetween(int startTime, int endTime) {
        List<IWorkSlot> slots = Lists.newArrayList();

        // Both bounds are inclusive, e.g. 3 to 5 gives slots 3, 4 and 5; a start after the end
        // gives an empty list.
        for (int i = startTime; i <= endTime; i++) slots.add(new WorkSlot(groupId, i, i, i));
        return slots;
    }

    @Override
    public boolean isWorkSlotStrict() { return false; }

    @Override
    public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep) {
        // Moves forward one step at a time until the presence function reports true. The returned
        // slot therefore starts at the first present step at or after timeStep.
        while (!workDayPresenceFunction.getAt(timeStep)) { timeStep++; }

        return getNextValidWorkSlotForReleaseTime(timeStep);
    }

    @Override
    public IWorkSlot getWorkSlotWithIndex(int workSlotIndex) { return new WorkSlot(groupId, workSlotIndex, workSlotIndex, workSlotIndex); }

    @Override
    public IWorkSlot getWorkSlotContainingTimeStep(int timeStep) {
        return getWorkSlotWithIndex(timeStep);
    }

    /**
     * Start and end both equal the slot index, matching the one-step slots built above.
     */
    @Override
    public int getStartTimeStep(int workSlotIndex) { return workSlotIndex; }

    @Override
    public int getEndTimeStep(int workSlotIndex) { return workSlotIndex; }

    @Override
    public int getDefaultSlotLength() { return 1; }


    /*
    builder stuff
     */

    public static WorkSlotsDefinition createForTeam(ITeam team, WorkDayPresenceFunction workDayPresenceFunction) {
        LOGGER.debug("create instance for team: {}", team);
        // The team id becomes the group id of every slot this instance creates.
        WorkSlotsDefinition instance = new KanbanSlots(team.getId(), workDayPresenceFunction);

        LOGGER.debug("created instance: {}", instance);
        return instance;
    }
}
