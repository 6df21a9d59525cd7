/*
 * Divides the time axis into back-to-back sprint slots of equal length, each seven days times the
 * sprint's week count, starting at time step 0. Slot i covers steps i*L through i*L+L-1 inclusive,
 * so every lookup reduces to a floor division of a time step by L or a multiplication of an index
 * by L. The "next" queries build on one another: they find the slot containing a step, then move
 * one index forward when the step is not exactly a slot start. Full-presence search asks the
 * injected presence function to score candidate slots and compares the score with the expected
 * working days per sprint. Instances are built through the static factory, which resolves the week
 * count from the team, a caller default or a constant.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.scrum;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.SchedulingTeam;
import com.alnono.roadmap.common.scheduling.trafo.TransformationConstants;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.apache.commons.math3.util.Precision;

/**
 * Defines scrum as weeks-based sprints.
 */
@Immutable
public class WeeklyScrumWorkSlots implements WorkSlotsDefinition {

    private static final Log LOGGER = Log.with(WeeklyScrumWorkSlots.class);

    static final int DAYS_PER_WEEK = 7;

    private final int episodeLength;

    private final String groupId;

    private final WorkDayPresenceFunction workDayPresenceFunction;

    private final int defaultPresence;

    WeeklyScrumWorkSlots(final String groupId, final int weeks,
            final WorkDayPresenceFunction workDayPresenceFunction) {
        Preconditions.checkNotNull(groupId, "group id must not be null");
        // Rejecting zero weeks keeps the slot length above zero, which the division in the
        // slot-number lookup depends on.
        Preconditions.checkArgument(weeks > 0, "number of weeks must be strictly positive");

        this.episodeLength = DAYS_PER_WEEK * weeks;
        this.groupId = groupId;
        // Working days per sprint: 10 for 2 weeks.
        this.defaultPresence = TransformationConstants.DEFAULT_WORK_DAYS_PER_WEEK * weeks;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    @Override
    public IWorkSlot getWorkSlotWithIndex(final int slotIndex) {
        return new WorkSlot(groupId, getStartTimeStep(slotIndex), getEndTimeStep(slotIndex),
                slotIndex);
    }

    @Override
    public int getNextWorkSlotStart(final int timeStep) {
        Preconditions.checkArgument(timeStep >= 0, "time step must be greater or equal zero");
        final int cycleNumber = getSlotNumberWithTimestep(timeStep);
        // The slot containing the step is found first, so a step on a boundary still yields the
        // following slot: with L=14, both 14 and 20 give 28.
        return (cycleNumber + 1) * episodeLength;
    }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime(final int releaseTime) {
        Preconditions.checkArgument(releaseTime >= 0, "time step must be greater or equal zero");
        final int index = getSlotNumberWithTimestep(releaseTime);
        final IWorkSlot workSlot = getWorkSlotWithIndex(index);
        // A release exactly on a slot start keeps that slot; any other release moves to the next
        // one, e.g. with L=14, release 15 falls in slot 1 (14..27) and yields slot 2 (28..41).
        if (workSlot.getStart() == releaseTime) {
            return workSlot;
        }
        return getNextWorkSlot(workSlot);
    }

    @Override
    public IWorkSlot getNextWorkSlot(final IWorkSlot workSlot) {
        final int index = workSlot.getIndex();
        return getWorkSlotWithIndex(index + 1);
    }

    @Override
    public List<IWorkSlot> getWorkSlotsBetween(final int startTime, final int endTime) {
        final List<IWorkSlot> slots = Lists.newArrayList();

        IWorkSlot slot = getNextValidWorkSlotForReleaseTime(startTime);
        int end = slot.getEnd();
        // Only slots ending by endTime are collected, so a first slot ending past endTime gives an
        // empty list; with L=14, range 0..30 gives slots ending at 13 and 27, then stops at 41.
        while (end <= endTime) {
            slots.add(slot);
            slot = getNextWorkSlot(slot);
            end = slot.getEnd();
        }
        return slots;
    }

    @Override
    public boolean isWorkSlotStrict() {
        return true;
    }

    @Override
    public IWorkSlot getNextWorkSlotWithFullPresence(final int timeStep) {
        IWorkSlot workSlot = getNextValidWorkSlotForReleaseTime(timeStep);

        // The search moves forward slot by slot with no limit and ends only at a slot whose
        // presence sum equals the full sprint value.
        while (workDayPresenceFunction.getPresenceSum(workSlot) != defaultPresence) {
            workSlot = getNextWorkSlot(workSlot);
        }

        return workSlot;
    }

    @Override
    public IWorkSlot getWorkSlotContainingTimeStep(final int timeStep) {
        return getWorkSlotWithIndex(getSlotNumberWithTimestep(timeStep));
    }

    @Override
    public int getStartTimeStep(final int slotIndex) {
        return slotIndex * episodeLength;
    }

    @Override
    public int getEndTimeStep(final int slotIndex) {
        // The end is inclusive, one step before the next slot's start.
        return getStartTimeStep(slotIndex) + episodeLength - 1;
    }

    @Override
    public int getDefaultSlotLength() {
        return episodeLength;
    }

    private int getSlotNumberWithTimestep(final int timeStep) {
        // Rounding toward floor makes this plain integer division for non-negative steps, e.g.
        // 27/14 = 1.93 gives slot 1.
        return (int) Precision.round(((double) timeStep / (double) episodeLength), 0,
                BigDecimal.ROUND_FLOOR);
    }

    public static WeeklyScrumWorkSlots createForTeam(final SchedulingTeam team,
            final WorkDayPresenceFunction workDayPresenceFunction, @Nullable final Integer defaultWeekCount) {
        LOGGER.debug("create instance for team: %s", team);

        final int weeksPerSprint = getWeeksPerSprint(team, defaultWeekCount);
        final WeeklyScrumWorkSlots weeklyWorkSlots = new WeeklyScrumWorkSlots(team.getId(), weeksPerSprint,
                workDayPresenceFunction);
        LOGGER.debug("created slots: %s", weeklyWorkSlots);
        return weeklyWorkSlots;
    }

    /**
     * A team value wins even when not positive, in which case the constructor's argument check
     * fails; the caller default is used only when positive.
     */
    private static int getWeeksPerSprint(final SchedulingTeam team, @Nullable final Integer defaultWeekCount) {

        final Integer teamWeeks = team.getWeeksPerSprint();
        if (teamWeeks != null) {
            return teamWeeks;
        }
        if (defaultWeekCount != null && defaultWeekCount > 0) {
            return defaultWeekCount;
        }
        return TransformationConstants.DEFAULT_SPRINT_WEEKS; // fallback.
    }
}
