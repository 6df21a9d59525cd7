/*
 * Defines fixed-length sprint slots tiled from time step zero, where slot n spans n times
 * episodeLength up to one step before the next slot begins. Every slot is rebuilt from its index
 * on each call, so moving between slots is pure arithmetic and no slot carries an id. The base
 * class drives getNextValidWorkSlotForReleaseTime and getNextWorkSlot for presence checks and
 * range queries.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.AnonymousWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;

import java.math.BigDecimal;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.math3.util.Precision;

@Immutable
class WeeklyScrumWorkSlots extends BaseScrumSlotsDefinition {
    private static final Log LOGGER = Log.with(WeeklyScrumWorkSlots.class);

    private final int episodeLength;

    WeeklyScrumWorkSlots(final String groupId,
                         final int numberOfWeeksPerSprint,
                         WorkDayPresenceFunction workDayPresenceFunction) {
        super(numberOfWeeksPerSprint, groupId, workDayPresenceFunction);

        // These checks run after the base constructor, which has already computed defaultPresence
        // from the weeks value.
        Preconditions.checkNotNull(groupId, "group id must not be null");
        Preconditions.checkArgument(numberOfWeeksPerSprint > 0, "number of weeks must be strictly positive");

        episodeLength = DAYS_PER_WEEK * numberOfWeeksPerSprint;
    }


    public IWorkSlot getWorkSlotWithIndex(final int slotIndex) {
        return new AnonymousWorkSlot(groupId, getStartTimeStep(slotIndex), getEndTimeStep(slotIndex), slotIndex);
    }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime(final int releaseTime) {
        Preconditions.checkArgument(releaseTime >= 0, "time step must be greater or equal zero");

        // Example with episodeLength 14: release 14 gives slot 1, starting at 14, which is
        // returned; release 15 also floors to slot 1, which starts earlier, so slot 2, starting at
        // 28, is returned. Only an exact start match keeps the containing slot.
        int index = getSlotNumberWithTimestep(releaseTime);
        IWorkSlot workSlot = getWorkSlotWithIndex(index);
        if (workSlot.getStart() == releaseTime) {
            return workSlot;
        }

        return getNextWorkSlot(workSlot);
    }

    @Override
    public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
        int index = workSlot.getIndex();
        return getWorkSlotWithIndex(index + 1);
    }

    @Override
    public int getStartTimeStep(final int slotIndex) {
        return slotIndex * episodeLength;
    }

    @Override
    public int getEndTimeStep(final int slotIndex) {
        return getStartTimeStep(slotIndex) + episodeLength - 1;
    }

    @Override
    public int getDefaultSlotLength() {
        return episodeLength;
    }


    private int getSlotNumberWithTimestep(final int timeStep) {
        // Floors timeStep divided by episodeLength through a double; for the non-negative steps
        // allowed here this matches integer division, so 27 with length 14 gives 1.
        return (int) Precision.round(((double) timeStep) / episodeLength, 0, BigDecimal.ROUND_FLOOR); // index of the slot containing the time step
    }

    public Optional<IWorkSlot> tryGetWorkSlotWithId(String slotId) {
        // Weekly slots are all anonymous, so lookup by id finds nothing.
        return Optional.absent();
    }

    static WeeklyScrumWorkSlots create(final String teamId, WorkDayPresenceFunction workDayPresenceFunction, int weeksPerSprint) {
        LOGGER.debug("create instance for team: %s", teamId);
        final WeeklyScrumWorkSlots weeklyWorkSlots = new WeeklyScrumWorkSlots(teamId, weeksPerSprint, workDayPresenceFunction);
        LOGGER.debug("created slots: %s", weeklyWorkSlots);
        return weeklyWorkSlots;
    }
}
