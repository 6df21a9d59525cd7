/*
 * Divides time steps into work slots: first a run of irregular slots merged from defined and
 * padding intervals, then endless regular slots of a fixed length. All slots share one index
 * sequence, so regular slot indices continue after the last irregular one. Regular slots are never
 * stored; they are built on demand from timeOffset and episodeLength. Callers move through the
 * schedule by turning a time step into a slot with getSlotOrNextForTimeStep and then stepping
 * forward by index with getNextWorkSlot.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.util.IdentifiableInterval;
import com.alnono.util.function.IIntegerInterval;

import java.math.BigDecimal;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.util.Precision;

public class VariableScrumWorkSlots extends BaseScrumSlotsDefinition {

	/**
	 * Irregular slots in merge order; a slot's position in the list equals its index, which
	 * getWorkSlotWithIndex relies on.
	 */
	private final List<IWorkSlot> irregularSlots;

	private final int episodeLength;
	/**
	 * First time step of the regular slots: one past the end of the last irregular slot, or 0 when
	 * there are none.
	 */
	private final int timeOffset;

	private VariableScrumWorkSlots(int weeks, String groupId, TimeStepPresenceFunction timeStepPresenceFunction,
			List<IWorkSlot> irregularSlots) {
		super(weeks, groupId, timeStepPresenceFunction);
		this.irregularSlots = irregularSlots;
		this.episodeLength = weeks * DAYS_PER_WEEK;
		if (irregularSlots.isEmpty()) {
			timeOffset = 0;
		} else {
			timeOffset = this.irregularSlots.get(irregularSlots.size() - 1).getEnd() + 1;
		}
	}

	@Override
	public IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime) {
		IWorkSlot workSlot = getSlotOrNextForTimeStep(releaseTime);

		if (workSlot.getStart() >= releaseTime) {
			return workSlot;
		}

		return getNextWorkSlot(workSlot);
	}

	@Override
	public boolean isRestrictedWorkSlot(int slotIndex) {
		if (!isIrregularIndex(slotIndex)) {
			return false;
		}

		return getWorkSlotWithIndex(slotIndex).isRestricted();
	}

	@Override
	public IWorkSlot getSlotOrNextForTimeStep(int timeStep) {
		if (timeOffset > timeStep) {
			// Steps before timeOffset resolve to the irregular slot holding the step, or to the
			// first irregular slot starting after it, or else to the first slot.
			return findInIrregulars(timeStep).or(getWorkSlotWithIndex(0));
		}

		// Regular region: floor division by episodeLength picks the slot. Example: timeOffset 30,
		// episodeLength 14, three irregular slots, timeStep 50 gives clearTime 20 and clearIndex
		// 1, so the result is index 4 covering 44 to 57.
		int clearTime = timeStep - timeOffset;
		int clearIndex = (int) Precision.round((double) clearTime / (double) episodeLength, 0, BigDecimal.ROUND_FLOOR);

		int indexOffset = irregularSlots.size();

		int start = timeOffset + episodeLength * clearIndex;
		return new AnonymousWorkSlot(groupId, start, start + episodeLength - 1, clearIndex + indexOffset);
	}

	/**
	 * Scans in list order and returns the first slot that contains timeStep or starts after it, so
	 * a step falling in a gap between slots resolves to the following slot.
	 */
	private Optional<IWorkSlot> findInIrregulars(int timeStep) {
		for (IWorkSlot slot : irregularSlots) {
			if (slot.contains(timeStep)) {
				return Optional.of(slot);
			} else if (slot.getStart() > timeStep) {
				return Optional.of(slot);
			}
		}

		return Optional.absent();
	}

	@Override
	public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
		return getWorkSlotWithIndex(workSlot.getIndex() + 1);
	}

	@Override
	public IWorkSlot getWorkSlotWithIndex(int slotIndex) {
		if (isIrregularIndex(slotIndex)) {
			return irregularSlots.get(slotIndex);
		}

		int indexOffset = irregularSlots.size();

		int start = timeOffset + episodeLength * (slotIndex - indexOffset);

		return new AnonymousWorkSlot(groupId, start, start + episodeLength - 1, slotIndex);
	}

	@Override
	public int getStartTimeStep(int slotIndex) {
		return getWorkSlotWithIndex(slotIndex).getStart();
	}

	@Override
	public int getEndTimeStep(int slotIndex) {
		return getWorkSlotWithIndex(slotIndex).getEnd();
	}

	@Override
	public int getDefaultSlotLength() {
		return episodeLength;
	}

	@Override
	public Optional<IWorkSlot> tryGetWorkSlotWithId(final String slotId) {
		return Iterables.tryFind(irregularSlots, new Predicate<IWorkSlot>() {
			public boolean apply(IWorkSlot workSlot) {
				if (slotId.equals(workSlot.tryGetId().orNull())) {
					return true;
				}

				return false;
			}
		});
	}

	private boolean isIrregularIndex(int slotIndex) {
		return slotIndex < irregularSlots.size();
	}

	/**
	 * The padding intervals use a slot length of iterationLengthInWeeks * DAYS_PER_WEEK and the
	 * given offset, and are merged with the defined intervals.
	 */
	public static VariableScrumWorkSlots createWithDefaultPadding(String id,
			List<IdentifiableInterval> definedIntervals, TimeStepPresenceFunction timeStepPresenceFunction,
			int iterationLengthInWeeks, Set<String> restrictedIntervalIds, int offset) {
		return create(id, definedIntervals,
				new IntervalPadding().createPaddingIntervals(definedIntervals, iterationLengthInWeeks * DAYS_PER_WEEK, offset),
				timeStepPresenceFunction, iterationLengthInWeeks, restrictedIntervalIds);
	}

	/**
	 * Public variant with an empty restricted-id set, so no slot it builds is restricted.
	 */
	public static VariableScrumWorkSlots create(String id, List<IdentifiableInterval> definedIntervals,
			List<IIntegerInterval> paddedIntervals, TimeStepPresenceFunction timeStepPresenceFunction,
			int defaultWeekCount) {
		return create(id, definedIntervals, paddedIntervals, timeStepPresenceFunction, defaultWeekCount,
				Sets.<String> newHashSet());
	}

	private static VariableScrumWorkSlots create(String id, List<IdentifiableInterval> definedIntervals,
			List<IIntegerInterval> paddedIntervals, TimeStepPresenceFunction timeStepPresenceFunction,
			int defaultWeekCount, Set<String> restrictedIntervalIds) {
		List<IWorkSlot> irregular = createIrregularSlots(definedIntervals, paddedIntervals, id, restrictedIntervalIds);
		return new VariableScrumWorkSlots(defaultWeekCount, id, timeStepPresenceFunction, irregular);
	}

	private static List<IWorkSlot> createIrregularSlots(List<IdentifiableInterval> definedIntervals,
			List<IIntegerInterval> paddedIntervals, String teamId, Set<String> restrictedIntervalIds) {
		// Copies are taken because the merge consumes both lists with remove(0) and must leave the
		// caller's lists unchanged.
		List<IdentifiableInterval> openDefined = Lists.newArrayList(definedIntervals);
		List<IIntegerInterval> openGenerated = Lists.newArrayList(paddedIntervals);

		List<IWorkSlot> slots = Lists.newArrayList();

		// Merges the two lists by start time and gives each slot the running index i. Example:
		// defined starts 0 and 20 with a padding start of 10 give a defined slot at index 0, a
		// padding slot at index 1 and a defined slot at index 2.
		for (int i = 0; i < definedIntervals.size() + paddedIntervals.size(); i++) {
			// next free slot is a manually defined one
			if (isNextDefinedInterval(openDefined, openGenerated)) {
				IdentifiableInterval next = openDefined.remove(0);
				slots.add(new IdentifiableWorkSlot(teamId, next.getStart(), next.getEnd(), i, next.getId(), restrictedIntervalIds.contains(next.getId())));
			} else {
				IIntegerInterval next = openGenerated.remove(0);
				slots.add(new AnonymousWorkSlot(teamId, next.getStart(), next.getEnd(), i));
			}
		}

		return slots;
	}

	/**
	 * Picks the defined interval only when its start is strictly earlier; on equal starts the
	 * padding interval goes first. Once one list is exhausted, the other supplies the rest.
	 */
	private static boolean isNextDefinedInterval(List<IdentifiableInterval> openDefined,
			List<IIntegerInterval> openGenerated) {
		if (openDefined.isEmpty()) {
			return false;
		}

		if (openGenerated.isEmpty()) {
			return true;
		}

		return openDefined.get(0).getStart() < openGenerated.get(0).getStart();
	}

}
