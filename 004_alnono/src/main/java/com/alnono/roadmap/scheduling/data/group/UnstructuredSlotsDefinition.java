/*
 * Provides one-step work slots for every time step from the offset on. The slot index is the time
 * step minus the offset, and slots have no ids, restrictions or strictness. Release times and
 * searches before the offset are moved up to the offset, so index 0 at the offset is the earliest
 * slot handed out. The presence function is used only when searching for a slot with full
 * presence.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
public class UnstructuredSlotsDefinition implements WorkSlotsDefinition
{

    private final String groupId;

    private final TimeStepPresenceFunction timeStepPresenceFunction;

    private final int offset;

    public UnstructuredSlotsDefinition( String groupId, TimeStepPresenceFunction timeStepPresenceFunction )
    {
        this(groupId, timeStepPresenceFunction, 0);
    }

    public UnstructuredSlotsDefinition( String groupId, TimeStepPresenceFunction timeStepPresenceFunction, int offset )
    {
        this.groupId = groupId;
        this.timeStepPresenceFunction = timeStepPresenceFunction;
        this.offset = offset;
    }

    @Override
    public IWorkSlot getNextValidWorkSlotForReleaseTime( int releaseTime )
    {
        // Releases before the offset map to slot 0. With offset 10, release 7 gives the slot at
        // step 10 with index 0, and release 13 gives step 13 with index 3.
        if(releaseTime < offset)
        {
            return new AnonymousWorkSlot( groupId, offset, offset, 0 );
        }
        return new AnonymousWorkSlot( groupId, releaseTime, releaseTime, releaseTime - offset );
    }

    @Override
    public IWorkSlot getNextWorkSlot( IWorkSlot workSlot )
    {
        // Slots are one step long, so the next slot is the step right after the given slot's end.
        return getNextValidWorkSlotForReleaseTime( workSlot.getEnd() + 1 );
    }

    @Override
    public List<IWorkSlot> getWorkSlotsBetween( int startTime, int endTime )
    {
        List<IWorkSlot> slots = Lists.newArrayList();
        // Steps before the offset are skipped. The list is empty when endTime is below both the
        // offset and startTime.
        for(int i = Math.max(offset, startTime); i <= endTime; i++)
        {
            slots.add(new AnonymousWorkSlot( groupId, i, i, i - offset ));
        }
        return slots;
    }

    @Override
    public boolean isWorkSlotStrict()
    {
        return false;
    }

    @Override
    public IWorkSlot getNextWorkSlotWithFullPresence( int timeStep )
    {
        // Searches before the offset start at the offset.
        int searchIndex = Math.max(offset, timeStep);
        // Scans forward one step at a time to the first work step. A week without work days has
        // none, so the slot at the start is taken, as a scrum slot with no work days is full.
        while(!timeStepPresenceFunction.isAllDisabled() && !timeStepPresenceFunction.getAt( searchIndex ))
        {
            searchIndex++;
        }
        return getNextValidWorkSlotForReleaseTime( searchIndex );
    }

    @Override
    public IWorkSlot getWorkSlotWithIndex( int slotIndex )
    {
        // Inverse of the index rule: with offset 10, index 3 is time step 13.
        int timeStep = slotIndex + offset;
        return new AnonymousWorkSlot( groupId, timeStep, timeStep, slotIndex );
    }

    @Override
    public int getStartTimeStep( int slotIndex )
    {
        return slotIndex + offset;
    }

    @Override
    public int getEndTimeStep( int slotIndex )
    {
        return slotIndex + offset;
    }

    @Override
    public int getDefaultSlotLength()
    {
        return 1;
    }

    @Override
    public Optional<IWorkSlot> tryGetWorkSlotWithId( String slotId )
    {
        // These slots carry no ids, so lookup by id always finds nothing.
        return Optional.absent();
    }

    @Override
    public IWorkSlot getSlotOrNextForTimeStep( int timeStep )
    {
        List<IWorkSlot> workSlotsBetween = getWorkSlotsBetween( timeStep, timeStep );
        // The list is empty only when the time step lies before the offset. With offset 10 and
        // step 4, slot index 0 at step 10 is returned.
        if (workSlotsBetween.isEmpty())
        {
            return getWorkSlotWithIndex( 0 );
        }
        return workSlotsBetween.get( 0 );
    }

    @Override
    public boolean isRestrictedWorkSlot( int slotIndex )
    {
        // No slot is restricted, so every slot offers its full availability.
        return false;
    }
}
