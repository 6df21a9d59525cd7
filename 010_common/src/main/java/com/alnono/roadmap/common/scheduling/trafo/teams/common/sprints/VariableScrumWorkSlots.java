/*
 * Models a team's slots as an index-ordered list of irregular slots, real sprints merged with
 * padding, followed by an endless run of regular slots of episodeLength days. Indexes run
 * continuously: indexes below the irregular count name list entries, and each higher index is
 * computed from timeOffset, one past the last irregular end. Lookups by time step search the list
 * before timeOffset and use arithmetic from there on, creating regular slots anew on each call.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.AnonymousWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.IdentifiableWorkSlot;
import com.alnono.util.function.IIntegerInterval;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.math3.util.Precision;

class VariableScrumWorkSlots extends BaseScrumSlotsDefinition {
    private final List<IWorkSlot> irregularSlots;

    private final int episodeLength;

    /**
     * First time step covered by regular slots; it is zero when there are no irregular slots, so
     * regular slots then start at time step zero.
     */
    private final int timeOffset;

    private VariableScrumWorkSlots(int numberOfWeeksPerSprint,
                                   String id,
                                   WorkDayPresenceFunction workDayPresenceFunction,
                                   List<IWorkSlot> irregularSlots) {
        super(numberOfWeeksPerSprint, id, workDayPresenceFunction);
        this.irregularSlots = irregularSlots;
        episodeLength = numberOfWeeksPerSprint * DAYS_PER_WEEK;


        if (irregularSlots.isEmpty()) {
            timeOffset = 0;
        }
        else {
            // Uses the last list entry's end, which relies on createIrregularSlots producing the
            // list sorted by time.
            timeOffset = this.irregularSlots.get(irregularSlots.size() - 1).getEnd() + 1;
        }
    }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime(int releaseTime) {
        IWorkSlot workSlot = getSlotOrNextForTimeStep(releaseTime);
        // A slot that starts before releaseTime already contains it and is replaced by the next
        // one; a slot starting at or after releaseTime is returned.
        if (workSlot.getStart() >= releaseTime) {
            return workSlot;
        }
        else {
            return getNextWorkSlot(workSlot);
        }
    }

    private IWorkSlot getSlotOrNextForTimeStep(int timeStep) {
        if (timeOffset > timeStep) {
            return findInIrregulars(timeStep);
        } else {
            // Example: with timeOffset 30 and episodeLength 14, time step 50 gives clearTime 20, a
            // floored clearIndex of 1, start 44, end 57, and slot index 1 plus the irregular
            // count.
            int clearTime = timeStep - timeOffset;
            int clearIndex = (int) Precision
                                               .round(((double) clearTime) / episodeLength, 0, BigDecimal.ROUND_FLOOR); // index of the slot containing the time step
            int indexOffset = irregularSlots.size();
            int start = timeOffset + episodeLength * clearIndex;
            return new AnonymousWorkSlot(groupId, start, start + episodeLength - 1, clearIndex + indexOffset);
        }
    }

    private IWorkSlot findInIrregulars(int timeStep) {
        for (IWorkSlot slot : irregularSlots) {
            // The list is scanned in order: the first slot containing the time step is returned,
            // or else the first slot starting after it, which covers time steps falling into a
            // gap.
            if (slot.getStart() <= timeStep && timeStep <= slot.getEnd()) {
                return slot;
            } else if (slot.getStart() > timeStep) {
                return slot;
            }
        }
        // Reached only with no irregular slots and a negative timeStep, since timeOffset lies past
        // every irregular end; the first slot is the next one then.
        return getWorkSlotWithIndex(0);
    }

    @Override
    public IWorkSlot getNextWorkSlot(IWorkSlot workSlot) {
        // Indexes are contiguous across irregular and regular slots, so the last irregular slot is
        // followed by the regular slot whose index equals the irregular count.
        return getWorkSlotWithIndex(workSlot.getIndex() + 1);
    }

    public IWorkSlot getWorkSlotWithIndex(int slotIndex) {
        if (isIrregularIndex(slotIndex)) {
            return irregularSlots.get(slotIndex);
        } else {
            int indexOffset = irregularSlots.size();
            int start = timeOffset + episodeLength * (slotIndex - indexOffset);
            return new AnonymousWorkSlot(groupId, start, start + episodeLength - 1, slotIndex);
        }
    }

    private boolean isIrregularIndex(int slotIndex) {
        return slotIndex < irregularSlots.size();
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

    public Optional<IWorkSlot> tryGetWorkSlotWithId(final String slotId) {
        // Searches only the irregular list, so generated regular slots are never found by id.
        return Iterables.tryFind(irregularSlots, new Predicate<IWorkSlot>() {
            @Override
            public boolean apply(IWorkSlot workSlot) {

                // Slots without an id give null from orNull, which does not equal a non-null
                // slotId.
                if (slotId.equals(workSlot.tryGetId().orNull())) {
                    return true;
                }
                return false;
            }
        });
    }

    public static VariableScrumWorkSlots createForTeam(String id, List<IdentifiableInterval> definedIntervals, List<IIntegerInterval> paddedIntervals, WorkDayPresenceFunction workDayPresenceFunction, int defaultWeekCount) {


        List<IWorkSlot> irregular = createIrregularSlots(definedIntervals, paddedIntervals, id);

        return new VariableScrumWorkSlots(defaultWeekCount, id, workDayPresenceFunction, irregular);
    }

    private static List<IWorkSlot> createIrregularSlots(List<IdentifiableInterval> definedIntervals, List<IIntegerInterval> paddedIntervals, String teamId) {
        List<IdentifiableInterval> openDefined = Lists.newArrayList(definedIntervals);
        List<IIntegerInterval> openGenerated = Lists.newArrayList(paddedIntervals);
        List<IWorkSlot> slots = Lists.newArrayList();

        // Merges the two start-sorted lists as in a merge sort: each step takes the head with the
        // smaller start, and the loop runs once per interval, so every interval is used exactly
        // once and its position becomes its slot index.
        for (int i = 0; i < definedIntervals.size() + paddedIntervals.size(); i++) {

            if (isNextDefinedInterval(openDefined, openGenerated)) {
                IdentifiableInterval next = openDefined.remove(0);
                slots.add(new IdentifiableWorkSlot(teamId, next.getStart(), next.getEnd(), i, next.getId()));

            } else {
                IIntegerInterval next = openGenerated.remove(0);
                slots.add(new AnonymousWorkSlot(teamId, next.getStart(), next.getEnd(), i));
            }

        }
        return slots;
    }

    private static boolean isNextDefinedInterval(List<IdentifiableInterval> openDefined, List<IIntegerInterval> openGenerated) {
        if (openDefined.isEmpty()) {
            return false;
        }
        if (openGenerated.isEmpty()) {
            return true;
        } else {
            // The comparison is strict, so on equal starts the generated interval is taken first.
            return openDefined.get(0).getStart() < openGenerated.get(0).getStart();
        }
    }
}
