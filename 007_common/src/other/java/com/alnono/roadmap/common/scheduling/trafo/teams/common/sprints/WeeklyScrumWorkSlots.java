/*
 * Regular sprint slots of weeks * 7 steps starting at step 0, slot i covering i * length to i *
 * length + length - 1. No slots are stored; every slot and bound is computed from its index. A
 * release time maps by floor division to a slot, and only a slot starting exactly there is kept,
 * otherwise the following one.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlot;

import java.math.BigDecimal;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.math3.util.Precision;

@Immutable
class WeeklyScrumWorkSlots extends BaseScrumSlotsDefinition
{
    private static final Log LOGGER = Log.with( WeeklyScrumWorkSlots.class );

    private final int episodeLength;

    WeeklyScrumWorkSlots( String groupId, int weeks, WorkDayPresenceFunction workDayPresenceFunction )
    {
        super( weeks, groupId, workDayPresenceFunction );
        Preconditions.checkNotNull( groupId, "group id must not be null" );
        // A positive week count keeps episodeLength positive, which the division in
        // getSlotNumberWithTimestep relies on; the super call has already used weeks before this
        // check.
        Preconditions.checkArgument( weeks > 0, "number of weeks must be strictly positive" );
        this.episodeLength = DAYS_PER_WEEK * weeks;
    }

    public IWorkSlot getWorkSlotWithIndex( int slotIndex )
    {
        IWorkSlot workSlot =
                new WorkSlot( groupId, getStartTimeStep( slotIndex ), getEndTimeStep( slotIndex ), slotIndex );
        return workSlot;
    }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime( int releaseTime )
    {
        // Negative release times are rejected.
        Preconditions.checkArgument( releaseTime >= 0, "time step must be greater or equal zero" );
        int index = getSlotNumberWithTimestep( releaseTime );
        IWorkSlot workSlot = getWorkSlotWithIndex( index );
        // The floor-division slot never starts after releaseTime, so only an exact start is kept:
        // length 14 and release 20 give [14,27], so [28,41] is returned.
        if ( workSlot.getStart() == releaseTime )
        {
            return workSlot;
        } else
        {
            return getNextWorkSlot( workSlot );
        }
    }

    @Override
    public IWorkSlot getNextWorkSlot( IWorkSlot workSlot )
    {
        int index = workSlot.getIndex();
        return getWorkSlotWithIndex( index + 1 );
    }

    @Override
    public int getStartTimeStep( int slotIndex )
    {
        // E.g. index 3 with length 14 starts at 42.
        return slotIndex * episodeLength;
    }

    @Override
    public int getEndTimeStep( int slotIndex )
    {
        return getStartTimeStep( slotIndex ) + episodeLength - 1;
    }

    @Override
    public int getDefaultSlotLength()
    {
        return episodeLength;
    }

    private int getSlotNumberWithTimestep( int timeStep )
    {
        // Floor division, e.g. step 27 with length 14 gives slot 1.
        int cycleNumber = (int) Precision.round( (double) timeStep / (double) episodeLength, 0, BigDecimal.ROUND_FLOOR );
        return cycleNumber;
    }

    static WeeklyScrumWorkSlots create( String teamId, WorkDayPresenceFunction workDayPresenceFunction, int weeksPerSprint )
    {
        // Only logs around construction, which goes through the validating constructor.
        LOGGER.debug( "create instance for team: %s", teamId );
        WeeklyScrumWorkSlots weeklyWorkSlots = new WeeklyScrumWorkSlots( teamId, weeksPerSprint, workDayPresenceFunction );

        LOGGER.debug( "created slots: %s", weeklyWorkSlots );
        return weeklyWorkSlots;
    }
}
