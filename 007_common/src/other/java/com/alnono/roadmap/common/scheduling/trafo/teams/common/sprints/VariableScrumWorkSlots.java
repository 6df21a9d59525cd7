/*
 * Work slots whose first slots are the given irregular intervals, at indices 0 to n-1, followed by
 * an endless run of regular slots of weeks * 7 steps starting right after the last irregular one.
 * Lookups by index or by time step either read the irregular list or compute a regular slot
 * arithmetically, with timeOffset as the boundary between the two regions. Moving to the next slot
 * by index crosses from the last irregular slot into the first regular one without a gap.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlot;
import com.alnono.util.function.IIntegerInterval;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.math3.util.Precision;

class VariableScrumWorkSlots extends BaseScrumSlotsDefinition
{
    /**
     * Must be ordered by start with each slot's index equal to its list position, since
     * findInIrregulars scans in order and getWorkSlotWithIndex uses the index as a list position.
     */
    private final List<IWorkSlot> irregularSlots;
    private final int episodeLength;
    private final int timeOffset;

    private VariableScrumWorkSlots( int weeks, String groupId, WorkDayPresenceFunction workDayPresenceFunction, List<IWorkSlot> irregularSlots )
    {
        super( weeks, groupId, workDayPresenceFunction );
        this.irregularSlots = irregularSlots;
        this.episodeLength = weeks * DAYS_PER_WEEK;
        if ( irregularSlots.isEmpty() )
        {
            // With no irregular slots, regular slots start at step 0.
            timeOffset = 0;
        } else
        {
            // E.g. a last irregular slot [14,29] makes regular slots start at 30.
            timeOffset = this.irregularSlots.get( irregularSlots.size() - 1 ).getEnd() + 1;
        }
    }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime( int releaseTime )
    {
        IWorkSlot workSlot = getSlotOrNextForTimeStep( releaseTime );
        // A slot that only contains releaseTime, starting before it, is skipped in favour of the
        // next one.
        if ( workSlot.getStart() >= releaseTime )
        {
            return workSlot;
        } else
        {
            return getNextWorkSlot( workSlot );
        }
    }

    private IWorkSlot getSlotOrNextForTimeStep( int timeStep )
    {
        // Steps before timeOffset are at or before the last irregular end, so the irregular list
        // always has a slot containing or following them when it is non-empty.
        if ( timeOffset > timeStep )
        {
            // Returns the slot containing the step, or the first slot after it, or else the first
            // slot.
            return findInIrregulars( timeStep );
        } else
        {
            int clearTime = timeStep - timeOffset;
            // Floor division into regular slots: timeOffset 30, length 14, step 45 gives clearTime
            // 15, clearIndex 1, slot [44,57] with index n + 1.
            int clearIndex = (int) Precision.round( (double) clearTime / (double) episodeLength, 0, BigDecimal.ROUND_FLOOR );
            int indexOffset = irregularSlots.size();
            int start = timeOffset + episodeLength * clearIndex;
            return new WorkSlot( groupId, start, start + episodeLength - 1, clearIndex + indexOffset );
        }
    }

    private IWorkSlot findInIrregulars( int timeStep )
    {
        for ( IWorkSlot slot : irregularSlots )
        {
            if ( slot.getStart() <= timeStep && timeStep <= slot.getEnd() )
            {
                return slot;
            }
            if ( slot.getStart() > timeStep ) // first slot after the time step
            {
                return slot;
            }
        }

        // Reached only with no irregular slots and a negative step; index 0 is then the regular
        // slot starting at 0.
        return getWorkSlotWithIndex( 0 );
    }

    @Override
    public IWorkSlot getNextWorkSlot( IWorkSlot workSlot )
    {
        return getWorkSlotWithIndex( workSlot.getIndex() + 1 );
    }

    public IWorkSlot getWorkSlotWithIndex( int slotIndex )
    {
        if ( isIrregularIndex( slotIndex ) )
        {
            return irregularSlots.get( slotIndex );
        } else
        {
            int indexOffset = irregularSlots.size();
            // E.g. n = 3, timeOffset 30, length 14: index 4 starts at 30 + 14 * 1 = 44.
            int start = timeOffset + episodeLength * ( slotIndex - indexOffset );
            return new WorkSlot( groupId, start, start + episodeLength - 1, slotIndex );
        }
    }

    private boolean isIrregularIndex( int slotIndex )
    {
        return slotIndex < irregularSlots.size();
    }

    @Override
    public int getStartTimeStep( int slotIndex )
    {
        return getWorkSlotWithIndex( slotIndex ).getStart();
    }

    @Override
    public int getEndTimeStep( int slotIndex )
    {
        return getWorkSlotWithIndex( slotIndex ).getEnd();
    }

    @Override
    public int getDefaultSlotLength()
    {
        // Reports the regular slot length; irregular slots can be longer or shorter.
        return episodeLength;
    }

    public static VariableScrumWorkSlots createForTeam( String id, List<IIntegerInterval> paddedIntervals,
                                                        WorkDayPresenceFunction workDayPresenceFunction, int defaultWeekCount )
    {
        List<IWorkSlot> irregular = createIrregularSlots( paddedIntervals, id );
        return new VariableScrumWorkSlots( defaultWeekCount, id, workDayPresenceFunction, irregular );
    }

    private static List<IWorkSlot> createIrregularSlots( List<IIntegerInterval> intervals, String id )
    {
        List<IWorkSlot> slots = Lists.newArrayList();
        for ( int i = 0; i < intervals.size(); i++ )
        {
            // The index equals the list position, which isIrregularIndex and getWorkSlotWithIndex
            // depend on.
            slots.add( new WorkSlot( id, intervals.get( i ).getStart(), intervals.get( i ).getEnd(), i ) );
        }
        return slots;
    }
}
