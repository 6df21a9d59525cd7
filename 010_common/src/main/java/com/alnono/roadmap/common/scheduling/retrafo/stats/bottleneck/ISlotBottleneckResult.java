/*
 * Exposes a result as a map from each work slot to per resource type amounts, named bottleneck
 * values.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Map;

public interface ISlotBottleneckResult {

	Map<IWorkSlot, PositivePrimitivesMap<IResourceType>> getSlotToBottleneckValues();
	
}
