/*
 * Read-only holder for the map from work slot to eligible amounts per resource type that the
 * bottleneck analysis produces.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Collections;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
class SlotBottleneckResult implements ISlotBottleneckResult {

    private final Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> slotToBottleneckValues;

    SlotBottleneckResult(Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> slotToBottleneckValues) {
        // The unmodifiable wrapper is a view, not a copy: callers of the getter cannot change the
        // map, but changes made to the passed-in map would still show through.
        this.slotToBottleneckValues = Collections.unmodifiableMap(slotToBottleneckValues);
    }

    @Override
    public Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> getSlotToBottleneckValues() {
        return slotToBottleneckValues;
    }
}
