/*
 * Builds the Commons Math OptimizationData for assignment LPs: a minimize goal, a linear
 * objective, a constraint set and non-negative variables. Weighted problems take their objective
 * coefficients from the resource weights. Unweighted problems get an all-zero objective, so the
 * simplex run only looks for a feasible point. In both cases the variables listed for each
 * resource must sum to no more than its availability, and the variables listed for each type must
 * sum exactly to its demand.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.collect.BiMap;
import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.roadmap.scheduling.util.ApacheUtils;
import com.alnono.util.LogUtil;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.PrimitivesMap;
import com.alnono.util.collection.SortedPositivePrimitiveMap;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

@Immutable
class ApacheLpTransformer {

    private static final Log LOGGER = Log.with(ApacheLpTransformer.class);


    /**
     * A weighted problem is passed straight to the method that takes an unweighted problem, so it
     * gets the same availability and demand constraints; only the objective differs.
     */
    OptimizationData[] transform(WeightedAssignmentLpProblem problem) {
        List<OptimizationData> optData = Lists.newArrayList();
        optData.add(GoalType.MINIMIZE);

        optData.add(createObjectiveFunction(problem));
        optData.add(createLinearConstraints(problem));
        // NonNegativeConstraint(true) restricts every variable to values of zero or more, so no
        // assignment can be negative.
        optData.add(new NonNegativeConstraint(true));

        LogUtil.debugCollection(LOGGER, "created optimization data: %s", optData);
        return optData.toArray(new OptimizationData[optData.size()]);
    }

    /**
     * Starts with an all-zero coefficient array the length of the variable count. For each
     * weighted resource that has variable indices, it passes those indices and the weight to
     * RmUtils.setCoefficientForIndices. Indices never listed keep a coefficient of 0.
     */
    private OptimizationData createObjectiveFunction(WeightedAssignmentLpProblem problem) {
        double[] coefficients = new double[problem.getVariableCount()];

        BiMap<AssignmentResource, Set<Integer>> indicesMap = problem.getResourceIndices();
        PrimitivesMap<AssignmentResource> resourceCost =
                problem.getResourceWeights();
        for (AssignmentResource key : resourceCost.keySet()) {
            float weight = resourceCost.get(key);
            Set<Integer> resourceIndices = indicesMap.get(key);
            // A resource with a weight but no index set owns no variables, so its weight cannot
            // affect the objective and is skipped.
            if (resourceIndices == null) {
                continue;
            }

            RmUtils.setCoefficientForIndices(resourceIndices, weight, coefficients);
        }

        LinearObjectiveFunction objective =
                new LinearObjectiveFunction(coefficients, 0);
        return objective;
    }


    /**
     * Availability constraints are added before demand constraints, and both go into one
     * LinearConstraintSet.
     */
    private OptimizationData createLinearConstraints(UnweightedAssignmentLpProblem problem) {
        List<LinearConstraint> constraints = Lists.newArrayList();

        List<LinearConstraint> availabilityConstraints = createAvailabilityConstraintSet(problem);
        constraints.addAll(availabilityConstraints);

        List<LinearConstraint> openSkillConstraints = createOpenSkillConstraintSet(problem);
        constraints.addAll(openSkillConstraints);

        return new LinearConstraintSet(constraints);
    }

    /**
     * EQ forces each demanded type's variables to sum exactly to its demand; if the limits cannot
     * reach that sum, the simplex solver fails and the caller gets an absent result.
     */
    private List<LinearConstraint> createOpenSkillConstraintSet(UnweightedAssignmentLpProblem problem) {
        BiMap<IResourceType, Set<Integer>> indicesMap = problem.getTypeIndices();
        SortedPositivePrimitiveMap<IResourceType> limitsMap = problem.getDemand();
        int varCount = problem.getVariableCount();
        final Relationship relationship = Relationship.EQ;
        return ApacheUtils.createOrderedLinearConstraints(indicesMap, limitsMap, varCount, relationship);
    }

    /**
     * LEQ caps the total assigned to each resource at its availability limit.
     */
    private List<LinearConstraint> createAvailabilityConstraintSet(UnweightedAssignmentLpProblem problem) {
        BiMap<AssignmentResource, Set<Integer>> indicesMap = problem.getResourceIndices();
        SortedPositivePrimitiveMap<AssignmentResource> limitsMap = problem.getSortedAvailabilityLimits();
        int varCount = problem.getVariableCount();
        final Relationship relationship = Relationship.LEQ;
        return ApacheUtils.createOrderedLinearConstraints(indicesMap, limitsMap, varCount, relationship);
    }

    OptimizationData[] transform(UnweightedAssignmentLpProblem problem) {
        List<OptimizationData> optData = Lists.newArrayList();
        optData.add(GoalType.MINIMIZE);
        optData.add(createConstantObjective(problem.getVariableCount()));
        optData.add(createLinearConstraints(problem));
        optData.add(new NonNegativeConstraint(true));

        LogUtil.debugCollection(LOGGER, "created optimization data: %s", optData);
        return optData.toArray(new OptimizationData[optData.size()]);
    }

    /**
     * With every coefficient at zero, any feasible point is optimal, so solving only tests whether
     * the constraints can be met together.
     */
    private OptimizationData createConstantObjective(int variableCount) {
        return new LinearObjectiveFunction(new double[variableCount], 0);
    }
}
