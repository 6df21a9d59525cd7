/*
 * Declares read access to per resource type amounts for one time step and resource group, plus an
 * end time.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;

public interface IEligibleWorkTimeLine {

	int getEndTime();

	PositivePrimitivesMap<IResourceType> getEligibleWorkForTimeAndResourceGroup(int timeStep,
			IResourceGroup resourceGroup);
}
