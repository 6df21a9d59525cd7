/*
 * Supplies the same positive availability in every slot, except that unrestricted work is zero in
 * restricted slots.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlotFunction;

import javax.annotation.concurrent.Immutable;

@Immutable
public class ConstantPositiveAvailability implements IWorkSlotFunction
{

    private final float availability;
    private final WorkSlotsDefinition slotsDefinition;

    public ConstantPositiveAvailability(float availability, WorkSlotsDefinition slotsDefinition)
    {
        // Strictly positive availability is what lets isPositiveEnding return true
        // unconditionally.
        Preconditions.checkArgument(availability > 0);
        this.availability = availability;
        this.slotsDefinition = Preconditions.checkNotNull(slotsDefinition);
    }

    @Override
    public int getFirstRegularTimeStep()
    {
        return 0;
    }

    @Override
    public boolean isPositiveEnding()
    {
        return true;
    }

    @Override
    public float getUnassignedWorkInWorkSlot(int slotIndex)
    {
        // Restricted slots give zero unassigned work, while getRestrictedAvailability still
        // returns the constant for them.
        if (slotsDefinition.isRestrictedWorkSlot(slotIndex))
        {
            return 0;
        }

        return this.availability;
    }

    @Override
    public float getRestrictedAvailability(int index)
    {
        return availability;
    }

    @Override
    public String toString()
    {
        return "ConstantPositiveAvailability{" +
                "availability=" + availability +
                ", slotsDefinition=" + slotsDefinition +
                '}';
    }
}
