/*
 * Splits the time axis into back-to-back sprint slots, seven time steps per sprint week. Slot n
 * covers steps n*length through n*length+length-1. Each lookup maps a time step to a slot index by
 * floor division and rebuilds the slot from that index. The presence function is used only to find
 * a slot in which the team is fully present.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.scrum;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Lists.newArrayList;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.apache.commons.math3.util.Precision;

@Immutable
public class WeeklyScrumWorkSlots implements WorkSlotsDefinition {

    private final static Log LOGGER = Log.with(WeeklyScrumWorkSlots.class);

    static final int DAYS_PER_WEEK = 7;

    private final int episodeLength;
    private final String groupId;
    private final WorkDayPresenceFunction workDayPresenceFunction;
    private final int defaultPresence;

    WeeklyScrumWorkSlots(String groupId, int weeks, WorkDayPresenceFunction workDayPresenceFunction) {
        checkNotNull(groupId, "group id must not be null");
        // A two-week sprint gives episodeLength 14 and defaultPresence 10.
        checkArgument(weeks > 0, "number of weeks must be strictly positive");
        this.episodeLength = DAYS_PER_WEEK * weeks;
        this.groupId = groupId;
        // five work days per week
        this.defaultPresence = 5 * weeks;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    public IWorkSlot getWorkSlotWithIndex(int slotIndex) {
        IWorkSlot workSlot = new WorkSlot(groupId, getStartTimeStep(slotIndex), getEndTimeStep(slotIndex),
                slotIndex);
        return workSlot;
    }

    /**
     * Returns the start of the slot after the one holding timeStep, even when timeStep is itself a
     * slot start: with length 14, both 14 and 20 lie in slot 1 and give 28.
     */
    public int getNextWorkSlotStart(int timeStep) {
        checkArgument(timeStep >= 0, "time step must be greater or equal zero");
        int cycleNumber = getSlotNumberWithTimestep(timeStep);
        return (cycleNumber + 1) * episodeLength;
    }

    /**
     * A release time exactly at a slot start keeps that slot, and any later step moves to the
     * following slot: with length 14, release 14 gives slot 1 (14 to 27) and release 15 gives slot
     * 2 (28 to 41).
     */
    public IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime) {
        checkArgument(releaseTime >= 0, "time step must be greater or equal zero");

        int index = getSlotNumberWithTimestep(releaseTime);
        IWorkSlot workSlot = getWorkSlotWithIndex(index);
        if (workSlot.getStart() == releaseTime) {
            return workSlot;
        }

        return getNextWorkSlot(workSlot);
    }


    public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
        int index = workSlot.getIndex();
        return getWorkSlotWithIndex(index + 1);
    }

    /**
     * Collects only whole slots starting at or after startTime and ending at or before endTime:
     * with length 14, 0 to 30 yields slots 0 and 1. An endTime below the first slot's end yields
     * an empty list.
     */
    public List<IWorkSlot> getWorkSlotsBetween(int startTime, int endTime) {
        List<IWorkSlot> slots = newArrayList();
        IWorkSlot slot = getNextValidWorkSlotForReleaseTime(startTime);
        while (slot.getEnd() <= endTime) {
            slots.add(slot);
            slot = getNextWorkSlot(slot);
        }
        return slots;
    }

    public boolean isWorkSlotStrict() {
        return true;
    }

    public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep) {
        IWorkSlot workSlot = getNextValidWorkSlotForReleaseTime(timeStep);

        // Full presence means the presence sum over the slot equals five days per sprint week; any
        // other sum, lower or higher, skips to the next slot.
        while (workDayPresenceFunction.getPresenceSum(workSlot) != defaultPresence) {
            workSlot = getNextWorkSlot(workSlot);
        }

        return workSlot;
    }

    public IWorkSlot getWorkSlotContainingTimeStep(int timeStep) {
        return getWorkSlotWithIndex(getSlotNumberWithTimestep(timeStep));
    }

    @Override
    public int getStartTimeStep(int slotIndex) {
        return slotIndex * episodeLength;
    }

    @Override
    public int getEndTimeStep(int slotIndex) {
        // The end is inclusive, so consecutive slots neither overlap nor leave a gap.
        return getStartTimeStep(slotIndex) + this.episodeLength - 1;
    }

    @Override
    public int getDefaultSlotLength() {
        return episodeLength;
    }

    private int getSlotNumberWithTimestep(int timeStep) {
        // Floor rounding of the quotient; for non-negative steps this equals integer division, so
        // 27 with length 14 gives slot 1.
        int cycleNumber = (int) Precision.round((double) timeStep / episodeLength, 0, BigDecimal.ROUND_FLOOR);
        return cycleNumber;
    }

    public static WeeklyScrumWorkSlots createForTeam(ITeam team, WorkDayPresenceFunction workDayPresenceFunction,
                                                     @Nullable Integer defaultWeekCount) {
        LOGGER.debug("create instance for team: {}", team);
        int weeksPerSprint = getWeeksPerSprint(team, defaultWeekCount);

        WeeklyScrumWorkSlots weeklyWorkSlots = new WeeklyScrumWorkSlots(team.getId(), weeksPerSprint,
                workDayPresenceFunction);
        LOGGER.debug("created slots: {}", weeklyWorkSlots);
        return weeklyWorkSlots;
    }

    /**
     * A team value is returned even when it is zero or negative, and the constructor then rejects
     * it with IllegalArgumentException. The default is used only when it is positive, so a null
     * team value with default 0 gives 2.
     */
    private static int getWeeksPerSprint(ITeam team, @Nullable Integer defaultWeekCount) {
        Integer teamWeeks = team.getWeeksPerSprint();
        if (teamWeeks != null) {
            return teamWeeks;
        }

        if (defaultWeekCount != null && defaultWeekCount > 0) {
            return defaultWeekCount;
        }

        return 2;
    }
}
