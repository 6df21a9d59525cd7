/*
 * Base for sprint-shaped work slot definitions: subclasses supply how slots are found by release
 * time and by successor, and this class builds on those two calls to find the first slot with full
 * presence and to list consecutive slots inside a time range.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.WorkDayPresenceFunction;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;

import java.util.List;

abstract class BaseScrumSlotsDefinition implements WorkSlotsDefinition
{
    static final int DAYS_PER_WEEK = 7;

    final String groupId;
    private final WorkDayPresenceFunction workDayPresenceFunction;
    private int defaultPresence;

    BaseScrumSlotsDefinition( int weeks, String groupId, WorkDayPresenceFunction workDayPresenceFunction )
    {
        // Full presence is five units per week of the sprint, e.g. 2 weeks gives (7 - 2) * 2 = 10.
        this.defaultPresence = (DAYS_PER_WEEK - 2) * weeks;
        this.groupId = groupId;
        this.workDayPresenceFunction = workDayPresenceFunction;
    }

    public boolean isWorkSlotStrict()
    {
        return true;
    }

    public IWorkSlot getNextWorkSlotWithFullPresence( int timeStep )
    {
        IWorkSlot workSlot = getNextValidWorkSlotForReleaseTime( timeStep );
        // Walks forward slot by slot until the presence sum equals defaultPresence exactly; sums
        // above or below both keep the search going.
        while ( workDayPresenceFunction.getPresenceSum( workSlot ) != defaultPresence ) {
            workSlot = getNextWorkSlot( workSlot );
        }
        return workSlot;
    }

    public List<IWorkSlot> getWorkSlotsBetween( int startTime, int endTime ) {
        List<IWorkSlot> slots = Lists.newArrayList();
        IWorkSlot slot = getNextValidWorkSlotForReleaseTime( startTime );

        // Stops at the first slot ending after endTime, so a slot straddling endTime is left out,
        // and the list is empty if the first slot already does.
        while ( slot.getEnd() <= endTime ) {
            slots.add( slot );
            slot = getNextWorkSlot( slot );
        }
        return slots;
    }
}
