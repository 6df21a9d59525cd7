/*
 * Read access to per-group, per-resource-type work amounts at a time step, plus the time horizon
 * they cover.
 */
package com.alnono.roadmap.analysis;

import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;

interface IEligibleWorkTimeLine {

    int getEndTime();

    PositivePrimitivesMap<IResourceType> getEligibleWorkForTimeAndResourceGroup(int timeStep, IResourceGroup resourceGroup);
}
