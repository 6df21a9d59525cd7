/*
 * Result of the bottleneck analysis: per-slot amounts by resource type, and a ranking of the types
 * with the largest summed amount over chosen slots.
 */
package com.alnono.roadmap.analysis;

import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;
import java.util.Map;

public interface ISlotBottleneckResult {

    Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> getSlotToBottleneckValues();

    List<IResourceType> getTopThreeBottlenecksIn(Iterable<IWorkSlot> slots);

}
