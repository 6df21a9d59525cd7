package com.alnono.roadmap.scheduling.algo.construct.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.ApacheUtils;
import com.alnono.util.RmUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NoFeasibleSolutionException;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

/**
 * Tests whether some amount of required work is finishable with a given amount of resources.
 */
public class FinishableTest {

    /**
     * Checks whether the required work is finishable by using linear programming. This means that for each different
     * resource type the sum of workloads being executable by each individual suitable resource is at least as high as
     * the required work for that type.
     * 
     * @param limitedRequiredWork
     *            the required work by resource type
     * @param limitedResourceAvailabilities
     *            the resources capable of performing work of the specified type
     * @return true if the required work is finishable with the given resources, false otherwise
     */
    public static boolean isFinishable(Map<IResourceType, Double> limitedRequiredWork,
            Map<IMutableResource, Double> limitedResourceAvailabilities) {
        SimplexSolver solver = new SimplexSolver();
        OptimizationData[] optData = createOptData(limitedRequiredWork, limitedResourceAvailabilities);
        // Only feasibility matters. Any solution the solver finds means true, and only
        // NoFeasibleSolutionException means false. Other solver exceptions propagate to the
        // caller.
        try {
            solver.optimize(optData);
            return true;
        } catch (NoFeasibleSolutionException e) {
            return false;
        }
    }

    private static OptimizationData[] createOptData(Map<IResourceType, Double> limitedRequiredWork,
            Map<IMutableResource, Double> limitedResourceAvailabilities) {
        List<OptimizationData> optData = Lists.newArrayList();
        optData.add(GoalType.MAXIMIZE);
        Set<IResourceType> requiredTypes = limitedRequiredWork.keySet();
        int index = 0;
        Map<IMutableResource, Set<Integer>> resourceIndices = Maps.newHashMap();
        Map<IResourceType, Set<Integer>> typeIndices = Maps.newHashMap();
        // Creates one variable for each pair of a resource and a required type it can perform.
        // Example: R1 supplies {a, b}, R2 supplies {b}, and {a, b} are required. That gives
        // variables 0 = R1a, 1 = R1b, 2 = R2b, and index ends at 3.
        for (IMutableResource resource : limitedResourceAvailabilities.keySet()) {
            Set<IResourceType> resourceTypes = resource.getResourceTypes();
            for (IResourceType resourceType : Sets.intersection(resourceTypes, requiredTypes)) {
                RmUtils.addToKeyedSets(typeIndices, resourceType, index);
                RmUtils.addToKeyedSets(resourceIndices, resource, index);
                ++index;
            }
        }

        Set<LinearConstraint> constraints = Sets.newHashSet();
        // For each resource, the sum of its variables is at most its available work.
        Set<LinearConstraint> availabilityConstraints = ApacheUtils.createLinearConstraintsForLimits(resourceIndices,
                limitedResourceAvailabilities, index, Relationship.LEQ);
        constraints.addAll(availabilityConstraints);
        // For each type, the sum of its variables is at least the required work.
        Set<LinearConstraint> demandConstraints = ApacheUtils.createLinearConstraintsForLimits(typeIndices,
                limitedRequiredWork, index, Relationship.GEQ);
        constraints.addAll(demandConstraints);
        optData.add(new LinearConstraintSet(constraints));
        // The objective is all zeros, so every feasible point is optimal and MAXIMIZE has no
        // effect.
        optData.add(new LinearObjectiveFunction(new double[index], 0));
        // Forces every variable to be at least 0, so no resource can contribute negative work.
        optData.add(new NonNegativeConstraint(true));
        return optData.toArray(new OptimizationData[optData.size()]);
    }

}
