/*
 * Answers, for a resource group and a time step, how much work of each resource type is eligible,
 * by reading each of the group's per-type step functions at that step. The function map is kept as
 * passed in, and the end time is only stored for callers.
 */
package com.alnono.roadmap.analysis;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.Map;

class EligibleWorkTimeLine implements IEligibleWorkTimeLine {

    private final Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> eligibilityFunctions;

    private final int endTime;

    EligibleWorkTimeLine(Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> eligibilityFunctions, int endTime) {
        this.eligibilityFunctions = eligibilityFunctions;
        this.endTime = endTime;
    }

    @Override
    public PositivePrimitivesMap<IResourceType> getEligibleWorkForTimeAndResourceGroup(int timeStep, IResourceGroup resourceGroup) {
        MutablePositivePrimitivesMap<IResourceType> eligible = RmCollectionUtils.newMutablePositiveMap();
        // A group with no functions yields an empty map.
        if (eligibilityFunctions.containsKey(resourceGroup)) {
            Map<IResourceType, IBoundedDiscreteStepFunction> eligibleForGroup = eligibilityFunctions.get(resourceGroup);
            for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> functionEntry : eligibleForGroup.entrySet()) {
                Optional<Float> eligibleAmount = functionEntry.getValue().getAt(timeStep);
                // Types whose function bound lies before the time step are left out rather than
                // reported as zero.
                if (eligibleAmount.isPresent()) {
                    eligible.add(functionEntry.getKey(), eligibleAmount.get());
                }
            }
        }
        return eligible;
    }

    @Override
    public int getEndTime() {
        return endTime;
    }

}
