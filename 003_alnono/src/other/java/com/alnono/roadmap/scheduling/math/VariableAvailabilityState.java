/*
 * Tracks a resource's unassigned work for each time index over one contiguous window. init takes
 * the indices from work slots, and initFromIndices sizes the window from the lowest to the highest
 * index. Every position in the window is filled from WorkProvider.getUnassignedWorkInWorkSlot,
 * including indices missing from the list. getAvailability and reduce subtract the offset to turn
 * an absolute index into an array position. An index outside the window throws
 * ArrayIndexOutOfBoundsException.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkProvider;

import java.util.List;

public class VariableAvailabilityState {

    /**
     * The lowest index in the window; it is subtracted from absolute indices to get array
     * positions.
     */
    private final int indexOffset;

    private final float[] availabilities;

    private VariableAvailabilityState(int indexOffset, float[] availabilities) {
        this.indexOffset = indexOffset;

        this.availabilities = availabilities;
    }

    public float getAvailability(int index) {
        return availabilities[index - indexOffset];
    }

    /**
     * Subtracts in place without any lower bound, so repeated reductions can leave a value below
     * zero.
     */
    public void reduce(int index, float assignedWorkUnits) {
        int arrayIndex = index - indexOffset;
        availabilities[arrayIndex] -= assignedWorkUnits;
    }

    public static VariableAvailabilityState init(List<IWorkSlot> workSlots, WorkProvider resource) {
        return initFromIndices(extractIndices(workSlots)        ,
                resource);
    }

    /**
     * Keeps every slot index in order, duplicates included; only their minimum and maximum matter
     * later.
     */
    private static List<Integer> extractIndices(List<IWorkSlot> workSlots) {
        Preconditions.checkNotNull(workSlots, "slot list must not be null");
        Preconditions.checkArgument(!workSlots.isEmpty(), "slot list must not be empty");

        List<Integer> indices = Lists.newArrayListWithCapacity(workSlots.size());

        for (IWorkSlot slot : workSlots) {
            indices.add(slot.getIndex());
        }
        return indices;
    }

    /**
     * Example: indices [5, 9, 7] give offset 5 and an array of length 5 covering indices 5 through
     * 9, so getAvailability(7) reads position 2.
     */
    public static VariableAvailabilityState initFromIndices(List<Integer> indices, WorkProvider resource) {
        Preconditions.checkNotNull(indices, "slot list must not be null");
        Preconditions.checkArgument(!indices.isEmpty(), "slot list must not be empty");
        Preconditions.checkNotNull(resource, "resource must not be null");

        int minIndex = Integer.MAX_VALUE;
        int maxIndex = Integer.MIN_VALUE;
        for (int index : indices) {
            minIndex = Math.min(minIndex, index);
            maxIndex = Math.max(maxIndex, index);
        }

        float[] availabilities = initiAvailabilities(minIndex,
                maxIndex, resource);

        return new VariableAvailabilityState(minIndex, availabilities);
    }

    private static float[] initiAvailabilities(int minIndex, int maxIndex, WorkProvider resource) {
        // The window length is maxIndex - minIndex + 1, so one index gives an array of length 1.
        float[] availabilities = new float[maxIndex - minIndex + 1];
        for (int i = minIndex; i <= maxIndex; i++) {
            availabilities[i - minIndex] = resource.getUnassignedWorkInWorkSlot(i);
        }
        return availabilities;
    }

}
