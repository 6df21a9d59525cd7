/*
 * Converts weighted and unweighted assignment problems into the array of Apache Commons Math
 * optimization data that a linear solver takes: a minimize goal, an objective, a constraint set
 * and a non-negativity restriction. Both problem kinds get the same constraints. For each
 * resource, the sum of its variables is at most its availability, and for each demanded type, the
 * sum of its variables equals the demand. They differ only in the objective: resource weights for
 * the weighted problem and all zeros for the unweighted one.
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

/**
 * Functions to transform application object data to Apache Commons Math
 * linear optimization data.
 */
@Immutable
class ApacheLpTransformer {
    private static final Log LOGGER = Log.with(ApacheLpTransformer.class);

    OptimizationData[] transform(WeightedAssignmentLpProblem problem) {
        List<OptimizationData> optData = Lists.newArrayList();
        optData.add(GoalType.MINIMIZE);
        optData.add(createObjectiveFunction(problem));
        // A weighted problem is accepted here as an unweighted one, so its constraints are built
        // exactly as in the unweighted case.
        optData.add(createLinearConstraints(problem));
        // true restricts every variable to non-negative values, so no assignment amount can go
        // below zero.
        optData.add(new NonNegativeConstraint(true));
        LogUtil.debugCollection(LOGGER, "created optimization data: %s", optData);

        return optData.toArray(new OptimizationData[optData.size()]);
    }

    private OptimizationData createObjectiveFunction(
            WeightedAssignmentLpProblem problem) {
        double[] coefficients = new double[problem.getVariableCount()];
        BiMap<AssignmentResource, Set<Integer>> indicesMap = problem
                .getResourceIndices();
        PrimitivesMap<AssignmentResource> resourceCost = problem
                .getResourceWeights();
        // Coefficient positions are the variable indices collected per resource in LpUtils;
        // positions not touched for any weighted resource keep their default 0.
        for (AssignmentResource key : resourceCost.keySet()) {
            float weight = resourceCost.get(key);
            Set<Integer> resourceIndices = indicesMap.get(key);
            // A weighted resource with no variables, because none of its types is demanded, has
            // nothing to weight.
            if (resourceIndices == null) {
                continue;
            }
            RmUtils.setCoefficientForIndices(resourceIndices, weight, coefficients);
        }
        LinearObjectiveFunction objective = new LinearObjectiveFunction(
                coefficients, 0);
        return objective;
    }

    private OptimizationData createLinearConstraints(
            UnweightedAssignmentLpProblem problem) {
        // Availability constraints come first, then the type constraints, each in the order
        // ApacheUtils produces from its sorted limits map.
        List<LinearConstraint> constraints = Lists.newArrayList();
        List<LinearConstraint> availabilityConstraints = createAvailabilityConstraintSet(problem);
        constraints.addAll(availabilityConstraints);
        List<LinearConstraint> openSkillConstraints = createOpenSkillConstraintSet(problem);
        constraints.addAll(openSkillConstraints);
        return new LinearConstraintSet(constraints);
    }

    private List<LinearConstraint> createOpenSkillConstraintSet(
            UnweightedAssignmentLpProblem problem) {
        BiMap<IResourceType, Set<Integer>> indicesMap = problem
                .getTypeIndices();
        SortedPositivePrimitiveMap<IResourceType> limitsMap = problem
                .getDemand();
        int varCount = problem.getVariableCount();
        // EQ makes each demanded type be covered exactly, neither under nor over its demand.
        Relationship relationship = Relationship.EQ;
        return ApacheUtils.createOrderedLinearConstraints(indicesMap, limitsMap,
                varCount, relationship);
    }

    private List<LinearConstraint> createAvailabilityConstraintSet(
            UnweightedAssignmentLpProblem problem) {
        BiMap<AssignmentResource, Set<Integer>> indicesMap = problem
                .getResourceIndices();
        SortedPositivePrimitiveMap<AssignmentResource> limitsMap = problem
                .getSortedAvailabilityLimits();
        int varCount = problem.getVariableCount();
        // LEQ lets a resource stay partly unused but never exceed its availability.
        Relationship relationship = Relationship.LEQ;
        return ApacheUtils.createOrderedLinearConstraints(indicesMap, limitsMap,
                varCount, relationship);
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

    private OptimizationData createConstantObjective(
            int variableCount) {
        // With every coefficient 0, all feasible points score the same, so the solver only has to
        // find one that meets the constraints.
        return new LinearObjectiveFunction(new double[variableCount], 0);
    }

}
