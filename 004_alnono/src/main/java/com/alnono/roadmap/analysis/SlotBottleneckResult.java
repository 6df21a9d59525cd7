/*
 * Holds per-slot amounts by resource type as a read-only map, and ranks resource types over a
 * chosen set of slots by their summed amounts, returning at most three.
 */
package com.alnono.roadmap.analysis;

import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
class SlotBottleneckResult implements ISlotBottleneckResult {

    private final Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> slotToBottleneckValues;

    SlotBottleneckResult(Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> slotToBottleneckValues) {
        // The unmodifiable map is a view over the map passed in, not a copy.
        this.slotToBottleneckValues = Collections.unmodifiableMap(slotToBottleneckValues);
    }

    @Override
    public Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> getSlotToBottleneckValues() {
        return slotToBottleneckValues;
    }

    @Override
    public List<IResourceType> getTopThreeBottlenecksIn(Iterable<IWorkSlot> slots) {
        MutablePositivePrimitivesMap<IResourceType> sum = RmCollectionUtils.newMutablePositiveMap();
        for (IWorkSlot slot : slots) {
            PositivePrimitivesMap<IResourceType> amounts = slotToBottleneckValues.get(slot);
            // Slots the analysis did not cover are skipped instead of failing.
            if (amounts == null) {
                continue;
            }
            sum.add(amounts);
        }

        List<IResourceType> descBottlenecks = RmUtils.getReverseOrderWithNumericalValues(sum);
        // Three or fewer types return the whole list; otherwise the first three are returned as a
        // subList view.
        if (descBottlenecks.size() <= 3) {
            return descBottlenecks;
        }

        return descBottlenecks.subList(0, 3);
    }
}
