/*
 * Shared base for scrum-style slot definitions spanning a number of weeks. It searches forward for
 * the next slot with full presence and lists the slots within a time range, both by stepping with
 * getNextValidWorkSlotForReleaseTime and getNextWorkSlot.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.google.common.collect.Lists;

import java.util.List;

abstract class BaseScrumSlotsDefinition implements WorkSlotsDefinition
{

    final static int DAYS_PER_WEEK = 7;

    final String groupId;
    private final TimeStepPresenceFunction timeStepPresenceFunction;

    private int defaultPresence;

    BaseScrumSlotsDefinition(int weeks, String groupId, TimeStepPresenceFunction timeStepPresenceFunction)
    {
        // Full presence is weekly work days times weeks, e.g. 5 days times 2 weeks gives 10.
        this.defaultPresence = timeStepPresenceFunction.getWeeklyWorkDays() * weeks;
        this.groupId = groupId;
        this.timeStepPresenceFunction = timeStepPresenceFunction;
    }

    @Override
    public boolean isWorkSlotStrict()
    {
        return true;
    }

    @Override
    public IWorkSlot getNextWorkSlotWithFullPresence(int timeStep)
    {
        IWorkSlot workSlot = getNextValidWorkSlotForReleaseTime(timeStep);

        // Walks forward until a slot reaches full presence and is not restricted; the loop ends
        // only if such a slot exists.
        while (timeStepPresenceFunction.getPresenceSum(workSlot) < defaultPresence || workSlot.isRestricted())
        {
            workSlot = getNextWorkSlot(workSlot);
        }

        return workSlot;
    }

    @Override
    public List<IWorkSlot> getWorkSlotsBetween(int startTime, int endTime)
    {
        List<IWorkSlot> slots = Lists.newArrayList();

        IWorkSlot slot = getNextValidWorkSlotForReleaseTime(startTime);
        // Slots ending after endTime are excluded, and stepping stops at the first such slot.
        while (slot.getEnd() <= endTime)
        {
            slots.add(slot);
            slot = getNextWorkSlot(slot);
        }

        return slots;
    }
}
