/*
 * Holds a mutable availability value for one resource in each slot across the contiguous range
 * from the smallest to the largest given slot index. The range is stored in an array offset so
 * that the smallest index is position 0. Values start as the resource's unassigned work per slot
 * and are lowered by reduce as work is assigned.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkProvider;

import java.util.List;

public class VariableAvailabilityState
{
    private final int indexOffset;
    /**
     * Covers every index between the minimum and maximum, including indices that were not in the
     * input list.
     */
    private final float[] availabilities;

    private VariableAvailabilityState(int indexOffset, float[] availabilities)
    {
        this.indexOffset = indexOffset;
        this.availabilities = availabilities;
    }

    /**
     * An index outside the initialized range throws ArrayIndexOutOfBoundsException.
     */
    public float getAvailability(int index)
    {
        return availabilities[index - indexOffset];
    }

    public void reduce(int index, float assignedWorkUnits)
    {
        int arrayIndex = index - indexOffset;
        // There is no floor at zero, so the value goes negative when more is assigned than was
        // available.
        availabilities[arrayIndex] = availabilities[arrayIndex] - assignedWorkUnits;
    }

    public static VariableAvailabilityState init(List<IWorkSlot> workSlots, WorkProvider resource)
    {
        return initFromIndices(extractIndices(workSlots), resource);
    }

    private static List<Integer> extractIndices(List<IWorkSlot> workSlots)
    {
        Preconditions.checkNotNull(workSlots, "slot list must not be null");
        Preconditions.checkArgument(!workSlots.isEmpty(), "slot list must not be empty");
        List<Integer> indices = Lists.newArrayListWithCapacity(workSlots.size());
        for (IWorkSlot slot : workSlots)
        {
            Integer index = Integer.valueOf(slot.getIndex());
            indices.add(index);
        }
        return indices;
    }

    /**
     * Example: indices [5, 3, 7] give an offset of 3 and an array of length 5 for slots 3 through
     * 7. Slots 4 and 6 are loaded from the resource as well.
     */
    public static VariableAvailabilityState initFromIndices(List<Integer> indices, WorkProvider resource)
    {
        Preconditions.checkNotNull(indices, "slot list must not be null");
        Preconditions.checkArgument(!indices.isEmpty(), "slot list must not be empty");
        Preconditions.checkNotNull(resource, "resource must not be null");

        int minIndex = Integer.MAX_VALUE;
        int maxIndex = Integer.MIN_VALUE;
        for (Integer integer : indices)
        {
            int index = integer.intValue();
            minIndex = Math.min(minIndex, index);
            maxIndex = Math.max(maxIndex, index);
        }
        float[] availabilities = initiAvailabilities(minIndex, maxIndex, resource);
        return new VariableAvailabilityState(minIndex, availabilities);
    }

    private static float[] initiAvailabilities(int minIndex, int maxIndex, WorkProvider resource)
    {
        // Length is max minus min plus one, so a single index gives a one-element array.
        float[] availabilities = new float[maxIndex - minIndex + 1];
        for (int i = minIndex; i <= maxIndex; i++)
        {
            availabilities[i - minIndex] = resource.getUnassignedWorkInWorkSlot(i);
        }
        return availabilities;
    }
}
