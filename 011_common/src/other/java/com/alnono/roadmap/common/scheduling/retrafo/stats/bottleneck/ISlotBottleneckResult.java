/*
 * Result mapping each analysed work slot to the eligible amount per resource type at that slot.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.Map;

public interface ISlotBottleneckResult {

    Map<IWorkSlot, Map<IResourceType, Double>> getSlotToBottleneckValues();

}
