/*
 * Divides time steps into consecutive sprint slots of a whole number of weeks, seven steps per
 * week, where slot k covers steps k*episodeLength through (k+1)*episodeLength-1. Slot numbers come
 * from floor division of a step by the episode length, and every other lookup is built from
 * getWorkSlotWithIndex and getNextWorkSlot. Slots are strict. A slot counts as fully staffed only
 * when the shared presence function sums to exactly five days per week across it.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.scrum;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotsDefintion;
import com.alnono.roadmap.scheduling.data.resources.WorkSlot;

import java.math.BigDecimal;
import java.util.List;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.math3.util.Precision;

@Immutable
class WeeklyScrumWorkSlots implements IWorkSlotsDefintion {

    /**
     * Time steps per week; together with five presence days per week, one step stands for one day.
     */
    static final int DAYS_PER_WEEK = 7;

    private final int episodeLength;
    private final String groupId;
    private final WorkDayPresenceFunction workDayPresenceFunction;
    private final int defaultPresence;

    public WeeklyScrumWorkSlots(String groupId, int weeks, WorkDayPresenceFunction workDayPresenceFunction) {
        Preconditions.checkNotNull(groupId, "group id must not be null");
        Preconditions.checkArgument(weeks > 0, "number of weeks must be strictly positive");

        // For weeks = 2, each slot spans 14 steps and full presence is 10.
        episodeLength = DAYS_PER_WEEK * weeks;
        this.groupId = groupId;
        // five working days per week
        defaultPresence = 5 * weeks;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    @Override
    public IWorkSlot getWorkSlotWithIndex(int slotIndex) {
        // With an episode length of 14, index 2 covers steps 28 to 41.
        int start = slotIndex * episodeLength;
        IWorkSlot workSlot = new WorkSlot(groupId, start, start + episodeLength - 1, slotIndex);

        return workSlot;
    }

    @Override
    public int getNextWorkSlotStart(int timeStep) {
        Preconditions.checkArgument(timeStep >= 0, "time step must be greater or equal zero");

        // With an episode length of 14, step 20 lies in slot 1, so the next slot starts at 28, and
        // step 14 also gives 28.
        int cycleNumber = getSlotNumberWithTimestep(timeStep);

        return (cycleNumber + 1) * episodeLength;
    }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime) {
        Preconditions.checkArgument(releaseTime >= 0, "time step must be greater or equal zero");
        int index = getSlotNumberWithTimestep(releaseTime);

        IWorkSlot workSlot = getWorkSlotWithIndex(index);
        // A release time on a slot boundary uses that slot. A release time inside a slot skips to
        // the next one because that slot has already begun, so step 20 gives the slot starting at
        // 28.
        if (workSlot.getStart() == releaseTime) {
            return workSlot;
        } else {
            return getNextWorkSlot(workSlot);
        }


    }

    @Override
    public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
        int index = workSlot.getIndex();

        return getWorkSlotWithIndex(index + 1);
    }

    @Override
    public List<IWorkSlot> getWorkSlotsBetween(int startTime, int endTime) {
        List<IWorkSlot> slots = Lists.newArrayList();

        IWorkSlot slot = getNextValidWorkSlotForReleaseTime(startTime);
        // Only slots that end by endTime are collected, so with an episode length of 14, the range
        // 0 to 30 yields the slots 0 to 13 and 14 to 27.
        while (slot.getEnd() <= endTime) {
            slots.add(slot);
            slot = getNextWorkSlot(slot);
        }

        return slots;
    }

    @Override
    public boolean isWorkSlotStrict() {
        return true;
    }

    @Override
    public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep) {

        IWorkSlot workSlot = getNextValidWorkSlotForReleaseTime(timeStep);

        // Presence must equal the default exactly, so a sprint missing even one day is skipped.
        // The loop has no bound, so it returns only once such a sprint exists.
        while(workDayPresenceFunction.getPresenceSum(workSlot) != defaultPresence){
            workSlot = getNextWorkSlot(workSlot);
        }

        return workSlot;
    }

    @Override
    public IWorkSlot getWorkSlotContainingTimeStep(int timeStep) {

        return getWorkSlotWithIndex(getSlotNumberWithTimestep(timeStep));

    }

    private int getSlotNumberWithTimestep(int timeStep) {
        // Rounding the quotient with ROUND_FLOOR gives floor division, so step 13 with length 14
        // gives 0 and step 14 gives 1.
        int cycleNumber = (int) Precision.round((double) timeStep / (double) episodeLength, 0, BigDecimal.ROUND_FLOOR);

        return cycleNumber;
    }


}
