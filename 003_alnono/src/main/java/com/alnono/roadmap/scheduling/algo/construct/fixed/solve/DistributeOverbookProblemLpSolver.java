/*
 * Builds and solves the overbook distribution program with the Apache Commons Math simplex solver.
 * transform assembles a minimize goal, an objective over the distribution columns, all constraint
 * rows and non-negativity; solve returns the optimal point as floats indexed by decision-variable
 * index. The rows cover resource availability for limited variables, exact work demand per item
 * and type, one balance equation per resource pair, and a floor on limited work. The solver throws
 * rather than returning when these rows cannot all hold.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.ApacheUtils;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.RmUtils;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.NonNegativeConstraint;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.linear.SimplexSolver;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

class DistributeOverbookProblemLpSolver {

	private final SimplexSolver simplexSolver;

	DistributeOverbookProblemLpSolver() {
		this.simplexSolver = new SimplexSolver();
	}

	public float[] solve(DistributeOverbookProblem overbookProblem) {
		OptimizationData[] optData = transform(overbookProblem);
		return RmUtils.toFloatArray(simplexSolver.optimize(optData).getPoint());
	}

	private OptimizationData[] transform(DistributeOverbookProblem problem) {
		List<OptimizationData> optData = Lists.newArrayList();

		optData.add(GoalType.MINIMIZE);
		optData.add(createObjectiveFunction(problem));
		optData.add(createLinearConstraints(problem));
		// Non-negativity is what lets each pair's two distribution columns act as the positive and
		// negative parts of one difference.
		optData.add(new NonNegativeConstraint(true));

		return optData.toArray(new OptimizationData[optData.size()]);
	}

	private OptimizationData createLinearConstraints(DistributeOverbookProblem problem) {
		List<LinearConstraint> constraints = Lists.newArrayList();

		constraints.addAll(createAvailabilityConstraintSet(problem));
		constraints.addAll(createStrictOpenSkillConstraintSet(problem));
		constraints.addAll(createDistributionConstraints(problem));
		constraints.add(createValidWorkConstraint(problem));
		return new LinearConstraintSet(constraints);
	}

	private LinearConstraint createValidWorkConstraint(DistributeOverbookProblem problem) {
		double[] coefficients = new double[problem.getVariableCount()];
		Set<DecisionVariable> variables = problem.getLimitedVariables();
		for (DecisionVariable variable : variables) {
			coefficients[variable.getIndex()] = 1;
		}
		// Summing only limited variables and requiring at least validWork keeps the earlier
		// program's total, so overbooked columns cannot replace work that fit within availability.
		return new LinearConstraint(coefficients, Relationship.GEQ, problem.getValidWork());
	}

	private List<LinearConstraint> createDistributionConstraints(DistributeOverbookProblem problem) {
		List<LinearConstraint> constraints = Lists.newArrayList();
		for (Pair<IWorkResource, IWorkResource> resourcePair : problem.getResourcePairs()) {
			double[] coefficients = new double[problem.getVariableCount()];

			Pair<Integer, Integer> distributionPair = problem.getDistributionIndices(resourcePair);
			// The row reads dLeft - dRight + overLeft - overRight = 0. Example: overbooked work of
			// 6 on the left resource and 2 on the right forces dRight - dLeft = 4; minimizing
			// dLeft + dRight then gives 0 and 4, so the objective pays for the imbalance.
			coefficients[distributionPair.getLeft()] = 1;
			coefficients[distributionPair.getRight()] = -1;

			for (DecisionVariable variable : problem.getUnlimitedDecisionVariables(resourcePair.getLeft().getId())) {
				coefficients[variable.getIndex()] = 1;
			}

			for (DecisionVariable variable : problem.getUnlimitedDecisionVariables(resourcePair.getRight().getId())) {
				coefficients[variable.getIndex()] = -1;
			}

			constraints.add(new LinearConstraint(coefficients, Relationship.EQ, 0));
		}
		return constraints;
	}

	private List<LinearConstraint> createStrictOpenSkillConstraintSet(BaseProblem problem) {
		List<LinearConstraint> constraints = Lists.newArrayList();
		List<IProcessingItem> items = problem.getItems();
		for (int i = 0; i < items.size(); i++) {
			IProcessingItem item = items.get(i);
			for (IResourceType types : RmSortableUtils.sort(item.getResourceTypes())) {
				// Item demand must be met exactly by limited and overbooked variables together,
				// since the base variable set holds both.
				Set<DecisionVariable> variables = problem.getVariablesItemAndType(item.getId(), types.getId());
				constraints.add(new LinearConstraint(ApacheUtils.createSetCoefficients(variables,
						problem.getVariableCount()), Relationship.EQ, problem.getType(item.getId(), types)));
			}
		}
		return constraints;
	}

	private List<LinearConstraint> createAvailabilityConstraintSet(BaseProblem problem) {
		List<IWorkResource> resources = problem.getResources();
		List<LinearConstraint> constraints = Lists.newArrayList();
		for (int i = 0; i < resources.size(); i++) {
			// Only limited variables are bounded by the resource's unassigned work in this slot.
			Set<DecisionVariable> variables = problem.getLimitedVariablesForResource(resources.get(i).getId());
			constraints.add(new LinearConstraint(ApacheUtils.createSetCoefficients(variables,
					problem.getVariableCount()), Relationship.LEQ, problem.getResourceValue(resources.get(i).getId())));
		}
		return constraints;
	}

	private OptimizationData createObjectiveFunction(DistributeOverbookProblem problem) {
		// The objective covers only the distribution columns, so the optimum is the summed
		// pairwise imbalance of overbooked work.
		LinearObjectiveFunction objective = new LinearObjectiveFunction(ApacheUtils.createOneCoefficients(
				problem.getDistributionIndices(), problem.getVariableCount()), 0);
		return objective;
	}
}
