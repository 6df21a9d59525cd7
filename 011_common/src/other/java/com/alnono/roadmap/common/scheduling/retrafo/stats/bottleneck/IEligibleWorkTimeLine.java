/*
 * Queries eligible work per resource type at one time step for one resource group, plus the end
 * time the timeline was built for.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.Map;

public interface IEligibleWorkTimeLine {

    Map<IResourceType, Double> getEligibleWorkForTimeAndResourceGroup(int timeStep, IResourceGroup resourceGroup);

    int getEndTime();

}
