/*
 * Lays out uniform sprint slots of a fixed length from time step 0, so slot i covers i*L to
 * i*L+L-1. Every slot is anonymous and computed from its index, no slot is restricted, and lookup
 * by id always comes back absent.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.math.BigDecimal;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.math3.util.Precision;

@Immutable
public class WeeklyScrumWorkSlots extends BaseScrumSlotsDefinition {

	private static final Log LOGGER = Log.with(WeeklyScrumWorkSlots.class);

	private final int episodeLength;

	public WeeklyScrumWorkSlots(String groupId, int weeks, TimeStepPresenceFunction timeStepPresenceFunction) {
		super(weeks, groupId, timeStepPresenceFunction);

		// These checks run after the super call; weeks must be positive so that episodeLength is
		// positive for the division in getSlotNumberWithTimestep.
		Preconditions.checkNotNull(groupId, "group id must not be null");
		Preconditions.checkArgument(weeks > 0, "number of weeks must be strictly positive");

		this.episodeLength = DAYS_PER_WEEK * weeks;
	}

	@Override
	public IWorkSlot getWorkSlotWithIndex(int slotIndex) {
		IWorkSlot workSlot = new AnonymousWorkSlot(groupId, getStartTimeStep(slotIndex), getEndTimeStep(slotIndex),
				slotIndex);
		return workSlot;
	}

	@Override
	public IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime) {
		Preconditions.checkArgument(releaseTime >= 0, "time step must be greater or equal zero");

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
	public int getStartTimeStep(int slotIndex) {
		return slotIndex * episodeLength;
	}

	@Override
	public int getEndTimeStep(int slotIndex) {
		return getStartTimeStep(slotIndex) + episodeLength - 1;
	}

	@Override
	public int getDefaultSlotLength() {
		return episodeLength;
	}

	@Override
	public Optional<IWorkSlot> tryGetWorkSlotWithId(String slotId) {
		return Optional.absent();
	}

	@Override
	public IWorkSlot getSlotOrNextForTimeStep(int timeStep) {
		if (timeStep < 0) {
			return getWorkSlotWithIndex(0);
		}

		return getWorkSlotWithIndex(getSlotNumberWithTimestep(timeStep));
	}

	@Override
	public boolean isRestrictedWorkSlot(int slotIndex) {
		return false;
	}

	/**
	 * Floor of timeStep divided by episodeLength; for example 27 / 14 is about 1.93, which gives
	 * slot 1.
	 */
	private int getSlotNumberWithTimestep(int timeStep) {
		int cycleNumber = (int) Precision.round((double) timeStep / (double) episodeLength, 0, BigDecimal.ROUND_FLOOR);
		return cycleNumber;
	}

	public static WeeklyScrumWorkSlots create(String teamId, TimeStepPresenceFunction timeStepPresenceFunction,
			int weeksPerSprint) {
		LOGGER.debug("create instance for team: %s", teamId);

		WeeklyScrumWorkSlots weeklyWorkSlots = new WeeklyScrumWorkSlots(teamId, weeksPerSprint, timeStepPresenceFunction);

		LOGGER.debug("created slots: %s", weeklyWorkSlots);

		return weeklyWorkSlots;
	}

}
