/*
 * Solves the overbook distribution LP with Apache Commons Math's simplex solver. Limited columns
 * get weight −(pairs+1) and the distribution columns come from a separate row. The LP is subject
 * to availability, minimum-demand, exact-demand and pair-balance constraints, with every column
 * non-negative. The result is the raw solution point as floats, indexed by column. Infeasible or
 * unbounded problems make optimize throw, and solve does not catch this.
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
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

class DistributeOverbookProblemLpSolver extends BaseFixedSlotLpSolver {
	public float[] solve(DistributeOverbookProblem overbookProblem) {
		OptimizationData[] optData = transform(overbookProblem);
		// Entry i of the array is the value of column i: limited, unlimited or distribution.
		return RmUtils.toFloatArray(simplexSolver.optimize(optData).getPoint());
	}

	private static OptimizationData[] transform(DistributeOverbookProblem problem) {
		List<OptimizationData> optData = Lists.newArrayList();
		optData.add(GoalType.MINIMIZE);
		optData.add(createObjectiveFunction(problem));
		optData.add(createLinearConstraints(problem));
		// Non-negativity lets a pair's two distribution columns stand for the positive and
		// negative parts of an imbalance.
		optData.add(new NonNegativeConstraint(true));
		return optData.toArray(new OptimizationData[optData.size()]);
	}

	private static OptimizationData createLinearConstraints(DistributeOverbookProblem problem) {
		List<LinearConstraint> constraints = Lists.newArrayList();
		constraints.addAll(createAvailabilityConstraintSet(problem));
		constraints.addAll(createSubTaskConstraintSet(problem));
		// These rows fix each item/type total across limited and unlimited columns, so the LP only
		// chooses how the work is split.
		constraints.addAll(createStrictOpenSkillConstraintSet(problem));
		constraints.addAll(createDistributionConstraints(problem));
		return new LinearConstraintSet(constraints);
	}

	/**
	 * For each pair, left − right + U(first) − U(second) = 0, where U is a resource's unlimited
	 * work, so right − left equals U(first) − U(second). With U(a)=5 and U(b)=2, minimizing the
	 * pair columns gives right=3 and left=0.
	 */
	private static List<LinearConstraint> createDistributionConstraints(DistributeOverbookProblem problem) {
		List<LinearConstraint> constraints = Lists.newArrayList();
		for (Pair<IWorkResource, IWorkResource> resourcePair : problem.getResourcePairs()) {
			// The row spans all columns; entries not set stay zero.
			double[] coefficients = new double[problem.getVariableCount()];
			Pair<Integer, Integer> distributionPair = problem.getDistributionIndices(resourcePair);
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

	private static List<LinearConstraint> createStrictOpenSkillConstraintSet(BaseProblem problem) {
		List<LinearConstraint> constraints = Lists.newArrayList();
		List<IProcessingItem> items = problem.getItems();
		for (int i = 0; i < items.size(); i++) {
			IProcessingItem item = items.get(i);
			// Sorting gives the rows a stable order regardless of the iteration order of
			// getResourceTypes.
			for (IResourceType types : RmSortableUtils.sort(item.getResourceTypes())) {
				// The base set holds both blocks, so this sums limited and unlimited work of the
				// item and type.
				Set<DecisionVariable> variables = problem.getVariablesItemAndType(item.getId(), types.getId());
				// An equality rather than a lower bound, so the item's demand for this type is met
				// exactly.
				constraints.add(new LinearConstraint(ApacheUtils.createSetCoefficients(variables, problem.getVariableCount()), Relationship.EQ, problem.getType(item.getId(), types)));
			}
		}
		return constraints;
	}

	private static OptimizationData createObjectiveFunction(DistributeOverbookProblem problem) {
		double[] coefficients = ApacheUtils.createOneCoefficients(problem.getDistributionIndices(), problem.getVariableCount());
		// Applied after the distribution row, so it overwrites any limited-column entry set there.
		coefficients = setValidWorkCoefficients(problem, coefficients);
		LinearObjectiveFunction objective = new LinearObjectiveFunction(coefficients, 0);
		return objective;
	}

	private static double[] setValidWorkCoefficients(DistributeOverbookProblem problem, double[] coefficients) {
		double validWorkCoefficient = calculateValidWorkCoefficient(problem.getPairCount());
		for (DecisionVariable variable : problem.getLimitedVariables()) {
			// With 3 resources there are 3 pairs and a weight of −4. One more unit of unlimited
			// work on a resource shifts at most 2 pair differences, so limited work is never given
			// up just to balance the pairs.
			coefficients[variable.getIndex()] = -validWorkCoefficient;
		}
		return coefficients;
	}

	private static double calculateValidWorkCoefficient(int pairCount) {
		// pairs + 1 is at least r − 1 + 1 for r resources, which outweighs the pairs a single
		// resource belongs to.
		return pairCount + 1;
	}
}
