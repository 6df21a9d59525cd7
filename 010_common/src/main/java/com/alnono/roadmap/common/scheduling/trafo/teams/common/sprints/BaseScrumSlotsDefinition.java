/*
 * Shares the forward search over sprint slots that subclasses define: a subclass supplies how to
 * find the first slot for a release time and how to step to the next slot, and this base walks
 * forward through them. The defaultPresence threshold is computed once at construction from the
 * presence function's weekly work days and the sprint length in weeks.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import java.util.List;

abstract class BaseScrumSlotsDefinition implements WorkSlotsDefinition {

    static final int DAYS_PER_WEEK = 7;

    final String groupId;

    /**
     * number of work days a slot must offer to count as fully present
     */
    private int defaultPresence;

    private final WorkDayPresenceFunction workDayPresenceFunction;

    BaseScrumSlotsDefinition(int numberOfWeeksPerSprint, String groupId, WorkDayPresenceFunction workDayPresenceFunction) {
        // For example, if the function reports 5 weekly work days and sprints last 2 weeks, a slot
        // must sum to 10 presence days to count as full.
        this.defaultPresence = workDayPresenceFunction.getWeeklyWorkDays() * numberOfWeeksPerSprint;
        this.groupId = groupId;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    public boolean isWorkSlotStrict() {
        return true;
    }

    public IWorkSlot getNextWorkSlotWithFullPresence(int releaseDate) {
        IWorkSlot workSlot = getNextValidWorkSlotForReleaseTime(releaseDate);
        // Starts at the first slot allowed for the release date and skips each slot whose summed
        // presence falls below defaultPresence.
        while (workDayPresenceFunction.getPresenceSum(workSlot) < defaultPresence) {
            workSlot = getNextWorkSlot(workSlot);
        }

        return workSlot;
    }

    public List<IWorkSlot> getWorkSlotsBetween(int startTimeStep, int endTimeStep) {
        List<IWorkSlot> slots = Lists.newArrayList();
        IWorkSlot workSlot = getNextValidWorkSlotForReleaseTime(startTimeStep);

        // Only slots ending at or before endTimeStep are collected, so a slot straddling
        // endTimeStep is left out; if the first slot already ends after it, the list is empty.
        while (workSlot.getEnd() <= endTimeStep) {
            slots.add(workSlot);
            workSlot = getNextWorkSlot(workSlot);
        }
        return slots;
    }
}
