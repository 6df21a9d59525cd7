package com.alnono.roadmap.common.scheduling.trafo.teams.kanban;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.AnonymousWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Defines work slots and methods for a Kanban team, with one slot per time step.
 */
@Immutable
class KanbanSlots implements WorkSlotsDefinition {

    private static final Log LOGGER = Log.with(KanbanSlots.class);
    private final String groupId;
    private final WorkDayPresenceFunction workDayPresenceFunction;

    /**
     * Creates instance with given parameters.
     *
     * @param groupId the identifying group id
     * @param workDayPresenceFunction the function providing day presence
     */
    KanbanSlots(String groupId, WorkDayPresenceFunction workDayPresenceFunction) {
        this.groupId = groupId;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    /**
     * Every slot is exactly one time step, with start, end and index equal, so any release time is
     * already a valid slot.
     */
    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime) {
        return new AnonymousWorkSlot(groupId, releaseTime, releaseTime, releaseTime);
    }

    @Override
    public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
        // The next slot starts on the step after the current one ends, so a slot ending at 7 is
        // followed by slot 8.
        return getNextValidWorkSlotForReleaseTime(workSlot.getEnd() + 1);
    }

    public List<IWorkSlot> getWorkSlotsBetween(int startTime, int endTime) {
        List<IWorkSlot> slots = Lists.newArrayList();
        // Both bounds are inclusive: 3 to 5 gives three slots, and a start after the end gives an
        // empty list.
        for (int i = startTime; i <= endTime; i++) {
            slots.add(new AnonymousWorkSlot(groupId, i, i, i));
        }
        return slots;
    }

    public boolean isWorkSlotStrict() {
        return false;
    }

    public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep) {
        // Requires a present day at or after timeStep; the loop has no upper bound and ends only
        // when one is found.
        while (!workDayPresenceFunction.getAt(timeStep)) {
            timeStep++;
        }
        return getNextValidWorkSlotForReleaseTime(timeStep);
    }

    public IWorkSlot getWorkSlotWithIndex(int slotIndex) {
        return new AnonymousWorkSlot(groupId, slotIndex, slotIndex, slotIndex);
    }

    @Override
    public int getStartTimeStep(int slotIndex) {
        return slotIndex;
    }

    @Override
    public int getEndTimeStep(int slotIndex) {
        return slotIndex;
    }

    @Override
    public int getDefaultSlotLength() {
        return 1;
    }

    /**
     * These slots carry no ids, so a lookup by id is always absent.
     */
    public Optional<IWorkSlot> tryGetWorkSlotWithId(String slotId) {
        return Optional.absent();
    }

    /**
     * Creates work slots definition for given Kanban team.
     *
     * @param team the team to create for
     * @param workDayPresenceFunction the function providing work day presence
     * @return a KanbanSlots instance for given team
     */
    public static WorkSlotsDefinition createForTeam(SchedulingTeam team, WorkDayPresenceFunction workDayPresenceFunction) {
        LOGGER.debug("create instance for team: %s", team);
        WorkSlotsDefinition instance = new KanbanSlots(team.getId(), workDayPresenceFunction);
        LOGGER.debug("created instance: %s", instance);
        return instance;
    }
}
