/*
 * Turns an assignment problem into the argument array for a commons-math linear optimizer. Both
 * transform overloads produce the same four entries in the same order: a MINIMIZE goal, an
 * objective, the combined constraint set and a non-negativity restriction. The weighted form puts
 * each resource's weight on the variables of that resource, so the optimum favours cheaper
 * resources. The unweighted form uses an all-zero objective, which turns the solve into a pure
 * feasibility search. The constraints come from the problem's index and limit maps: a
 * less-or-equal cap per resource and an equality per demanded type.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.google.common.base.Joiner;
import com.google.common.collect.BiMap;
import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.roadmap.scheduling.util.ApacheUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.SortableId;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
class ApacheLpTransformer {

	private static final Logger LOGGER = LoggerFactory.getLogger(ApacheLpTransformer.class);

	/**
	 * Weighted overload; its problem can also be passed to createLinearConstraints because the
	 * weighted interface extends the unweighted one.
	 */
	OptimizationData[] transform(WeightedAssignmentLpProblem problem) {

		List<OptimizationData> optData = Lists.newArrayList();

		optData.add(GoalType.MINIMIZE);

		optData.add(createObjectiveFunction(problem));

		optData.add(createLinearConstraints(problem));

		optData.add(new NonNegativeConstraint(true));

		LOGGER.debug("created optimization data: {}", Joiner.on(",").join(optData));

		return optData.toArray(new OptimizationData[optData.size()]);
	}

	private OptimizationData createObjectiveFunction(WeightedAssignmentLpProblem problem) {

		// Starts at zero, so a variable whose resource has no weight entry costs nothing in the
		// objective.
		double[] coefficients = new double[problem.getVariableCount()];

		BiMap<AssignmentResource, Set<Integer>> indicesMap = problem.getResourceIndices();
		Map<AssignmentResource, Double> resourceCost = problem.getResourceWeights();

		for (Map.Entry<AssignmentResource, Double> costEntry : resourceCost.entrySet()) {
			double weight = costEntry.getValue();

			Set<Integer> resourceIndices = indicesMap.get(costEntry.getKey());

			// A weighted resource with no variables is skipped rather than failing; LpUtils
			// creates no variables for a resource whose availability is not positive.
			if (resourceIndices == null) {
				continue;
			}

			// Example: resource R with weight 2 owning indices {0,1} gives coefficients[0] =
			// coefficients[1] = 2.
			RmUtils.setCoefficientForIndices(resourceIndices, weight, coefficients);
		}

		LinearObjectiveFunction objective = new LinearObjectiveFunction(coefficients, 0d);

		return objective;
	}

	private OptimizationData createLinearConstraints(UnweightedAssignmentLpProblem problem) {
		List<LinearConstraint> constraints = Lists.newArrayList();

		// Resource caps are added first and type demands after them, so the resource rows lead the
		// constraint list.
		List<LinearConstraint> availabilityConstraints = createAvailabilityConstraintSet(problem);

		constraints.addAll(availabilityConstraints);

		List<LinearConstraint> openSkillConstraints = createOpenSkillConstraintSet(problem);

		constraints.addAll(openSkillConstraints);

		return new LinearConstraintSet(constraints);
	}

	private List<LinearConstraint> createOpenSkillConstraintSet(UnweightedAssignmentLpProblem problem) {
		BiMap<SortableId, Set<Integer>> indicesMap = problem.getTypeIndices();
		SortedMap<SortableId, Double> limitsMap = problem.getDemand();

		int varCount = problem.getVariableCount();

		// Equality: the variables of each type must add up exactly to its demand, not merely reach
		// it.
		Relationship relationship = Relationship.EQ;

		return ApacheUtils.createOrderedLinearConstraints(indicesMap, limitsMap, varCount, relationship);
	}

	private List<LinearConstraint> createAvailabilityConstraintSet(UnweightedAssignmentLpProblem problem) {
		BiMap<AssignmentResource, Set<Integer>> indicesMap = problem.getResourceIndices();
		SortedMap<AssignmentResource, Double> limitsMap = problem.getSortedAvailabilityLimits();

		int varCount = problem.getVariableCount();

		// Less-or-equal: the variables of a resource together may not exceed its availability, but
		// may leave some of it unused.
		Relationship relationship = Relationship.LEQ;

		return ApacheUtils.createOrderedLinearConstraints(indicesMap, limitsMap, varCount, relationship);
	}

	OptimizationData[] transform(UnweightedAssignmentLpProblem problem) {

		List<OptimizationData> optData = Lists.newArrayList();

		optData.add(GoalType.MINIMIZE);

		// A zero vector of full length, because the objective still needs one coefficient per
		// variable.
		optData.add(createConstantObjective(problem.getVariableCount()));

		optData.add(createLinearConstraints(problem));

		optData.add(new NonNegativeConstraint(true));

		LOGGER.debug("created optimization data: {}", Joiner.on(",").join(optData));

		return optData.toArray(new OptimizationData[optData.size()]);
	}

	private OptimizationData createConstantObjective(int variableCount) {

		return new LinearObjectiveFunction(new double[variableCount], 0d);
	}
}
