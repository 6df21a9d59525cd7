/*
 * Answers, for a time step and a resource group, how much work of each resource type is waiting
 * and eligible. Work open to any resource comes from one step function per type. Work restricted
 * to particular resource groups comes from per-group function maps and is added only when the
 * requested group matches. The end time is stored for callers and plays no part in the lookup.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.google.common.collect.Ranges;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmConstants;
import com.alnono.util.RmUtils;

import java.util.Map;

public class EligibleWorkTimeLine implements IEligibleWorkTimeLine {

    /*
     * for general assignment restrictions
     */
    private final Map<IResourceType, IBoundedDiscreteStepFunction> generalEligibilityFunctions;
    
    /*
     * for more restricted assignment restrictions, the resource group is relevant,
     * here all the related waiting functions sharing the same restriction are merged
     */
    private final Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> restrictedEligibilityFunctions;

    private final int endTime;

    public EligibleWorkTimeLine(Map<IResourceType, IBoundedDiscreteStepFunction> waitingTypeFunctions,
            Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> restrictedEligibilityFunctions, int endTime) {
        super();
        this.generalEligibilityFunctions = waitingTypeFunctions;
        this.restrictedEligibilityFunctions = restrictedEligibilityFunctions;
        this.endTime = endTime;
    }

    @Override
    public Map<IResourceType, Double> getEligibleWorkForTimeAndResourceGroup(int timeStep, IResourceGroup resourceGroup) {
        final Map<IResourceType, Double> eligible = Maps.newHashMap();
        for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> typeFunctionEntry : generalEligibilityFunctions.entrySet()) {
            final IResourceType type = typeFunctionEntry.getKey();
            final IBoundedDiscreteStepFunction eligibilityFunction = typeFunctionEntry.getValue();
            // A function whose bound lies before the time step yields absent, so its type is left
            // out rather than counted as zero.
            final Optional<Double> eligibleAmount = eligibilityFunction.getAt(timeStep);
            if (eligibleAmount.isPresent()) {
                eligible.put(type, eligibleAmount.get());
            }
        }
                
        if (restrictedEligibilityFunctions.containsKey(resourceGroup)) {
            final Map<IResourceType, IBoundedDiscreteStepFunction> restrictedWaitingsFunctions = restrictedEligibilityFunctions
                    .get(resourceGroup);
            for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> functionEntry : restrictedWaitingsFunctions.entrySet()) {
                final IBoundedDiscreteStepFunction function = functionEntry.getValue();
                final Optional<Double> eligibleAmount = function.getAt(timeStep);
                if (eligibleAmount.isPresent()) {
                    final IResourceType type = functionEntry.getKey();
                    // Restricted work for a type is combined with the general amount through
                    // RmUtils.addDoublesKeywise, so one type can draw on both sources.
                    RmUtils.addDoublesKeywise(eligible, type, eligibleAmount.get());
                }
            }
        }

        // Types whose amount is not strictly greater than RmConstants.MIN_DOUBLE are dropped. The
        // result is a filtered Guava view of the local map, not a separate copy.
        return Maps.filterValues(eligible, Ranges.greaterThan(RmConstants.MIN_DOUBLE));
    }

    @Override
    public int getEndTime() {
        return endTime;
    }

}
