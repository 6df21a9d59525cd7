/*
 * Holds the eligible-work step functions of a schedule. General functions per resource type apply
 * to every group, and restricted functions are keyed by group and then by type. A query at one
 * time step reads every general function, folds in the queried group's restricted functions, and
 * keeps only the amounts above the minimum. endTime is stored as given for callers that iterate
 * over slots up to it.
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

    /**
     * Both maps are kept as passed, without copying.
     */
    private final Map<IResourceType, IBoundedDiscreteStepFunction> generalEligibilityFunctions;

    private final Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> restrictedEligibilityFunctions;

    private final int endTime;

    public EligibleWorkTimeLine(Map<IResourceType, IBoundedDiscreteStepFunction> waitingTypeFunctions,
            Map<IResourceGroup, Map<IResourceType, IBoundedDiscreteStepFunction>> restrictedEligibilityFunctions,
            int endTime) {
        this.generalEligibilityFunctions = waitingTypeFunctions;
        this.restrictedEligibilityFunctions = restrictedEligibilityFunctions;
        this.endTime = endTime;
    }

    @Override
    public Map<IResourceType, Double> getEligibleWorkForTimeAndResourceGroup(int timeStep,
            IResourceGroup resourceGroup) {
        Map<IResourceType, Double> eligible = Maps.newHashMap();

        for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> typeFunctionEntry : generalEligibilityFunctions
                .entrySet()) {
            IResourceType type = typeFunctionEntry.getKey();
            IBoundedDiscreteStepFunction eligibilityFunction = typeFunctionEntry.getValue();

            Optional<Double> eligibleAmount = eligibilityFunction.getAt(timeStep);
            // A function whose bound lies before the time step is skipped, so that type is left
            // out instead of reported as zero.
            if (eligibleAmount.isPresent()) {
                eligible.put(type, eligibleAmount.get());
            }
        }

        // Groups without restricted functions see only the general amounts.
        if (restrictedEligibilityFunctions.containsKey(resourceGroup)) {
            Map<IResourceType, IBoundedDiscreteStepFunction> restrictedWaitingsFunctions = restrictedEligibilityFunctions
                    .get(resourceGroup);

            for (Map.Entry<IResourceType, IBoundedDiscreteStepFunction> functionEntry : restrictedWaitingsFunctions
                    .entrySet()) {
                IBoundedDiscreteStepFunction function = functionEntry.getValue();
                Optional<Double> eligibleAmount = function.getAt(timeStep);
                if (eligibleAmount.isPresent()) {
                    IResourceType type = functionEntry.getKey();
                    // The group's restricted amount goes into the same map that already holds the
                    // general amounts.
                    RmUtils.addDoublesKeywise(eligible, type, eligibleAmount.get());
                }
            }
        }

        // filter all values not greater than some minimum amount
        return Maps.filterValues(eligible, Ranges.greaterThan(RmConstants.MIN_DOUBLE));
    }

    @Override
    public int getEndTime() {
        return endTime;
    }
}
