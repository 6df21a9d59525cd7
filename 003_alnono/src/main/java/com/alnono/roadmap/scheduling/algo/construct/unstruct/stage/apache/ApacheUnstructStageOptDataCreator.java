/*
 * Builds the solver input for one stage problem: the MAXIMIZE goal, the objective from the
 * injected creator, and one constraint set. The public-facing overload first wraps the raw problem
 * in a BalancedStageLpProblem. Every constraint row is a dense vector sized to the problem's full
 * variable count. The rows come in a fixed order: per-resource availability caps, per-type skill
 * caps, non-negativity of assignments, the lower and upper total-workload bounds, and then
 * balancing rows for each resource-type pair, sorted by sort key.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.apache;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.BalancedStageLpProblem;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.IUnstructuredStageLpProblem;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.util.ApacheUtils;
import com.alnono.util.RmConstants;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.collection.RmCollectionUtils;
import com.alnono.util.collection.SortedPositivePrimitiveMap;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math3.optim.OptimizationData;
import org.apache.commons.math3.optim.linear.LinearConstraint;
import org.apache.commons.math3.optim.linear.LinearConstraintSet;
import org.apache.commons.math3.optim.linear.LinearObjectiveFunction;
import org.apache.commons.math3.optim.linear.Relationship;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;

class ApacheUnstructStageOptDataCreator {

	private final static Log LOGGER = Log.with(ApacheUnstructStageOptDataCreator.class);

	private final IApacheUnstructuredObjectiveCreator objectiveCreator;

	ApacheUnstructStageOptDataCreator() {
		this(new ApacheUnstructObjectiveCreator());
	}

	ApacheUnstructStageOptDataCreator(IApacheUnstructuredObjectiveCreator objectiveCreator) {
		this.objectiveCreator = objectiveCreator;
	}

	/**
	 * Entry point for raw problems, which must be converted to the balanced form before the
	 * balance variable indices exist.
	 */
	OptimizationData[] createOptimizationData(IUnstructuredStageLpProblem lpProblem) {
		LOGGER.debug("create optimization data for problem: {}", lpProblem);

		BalancedStageLpProblem balancedProblem = BalancedStageLpProblem.createInstance(lpProblem);

		return createOptimizationData(balancedProblem);
	}

	OptimizationData[] createOptimizationData(BalancedStageLpProblem balancedProblem) {
		List<OptimizationData> optData = Lists.newArrayList();
		// The objective rewards cheap resources and total assigned work, so it is maximised rather
		// than minimised.
		optData.add(GoalType.MAXIMIZE);

		LinearObjectiveFunction objectiveFunction = objectiveCreator.createObjectiveFunction(balancedProblem);
		optData.add(objectiveFunction);

		LinearConstraintSet constraints = createLinearConstraints(balancedProblem);
		optData.add(constraints);

		LOGGER.debug("created optimization data: {}", Joiner.on(",").join(optData));
		return optData.toArray(new OptimizationData[optData.size()]);
	}

	/**
	 * Sums only the assignment variables, so the delta and absolute balance variables do not count
	 * as work.
	 */
	private LinearConstraint createMinWorkLoadConstraint(BalancedStageLpProblem problem) {
		double[] coefficients = new double[problem.getVariableCount()];
		for (int i = 0; i < problem.getAssignmentVariableCount(); i++) {
			coefficients[i] = 1;
		}

		// do not request more than doable
		double doableWorkLoad = calculateDoableWorkLoad(problem);
		// Example: with type limits 4 and 6 and a requested minimum of 12, the bound becomes 10;
		// without this cap, a minimum above the total type capacity would make the LP infeasible.
		double actualMinWorkLoad = Math.min(problem.getMinWorkLoad(), doableWorkLoad);

		LinearConstraint constraint = new LinearConstraint(coefficients, Relationship.GEQ, actualMinWorkLoad);
		return constraint;
	}

	/**
	 * Adds up the limit of each resource type in the problem, giving the most the open-skill caps
	 * can allow in total.
	 */
	private double calculateDoableWorkLoad(BalancedStageLpProblem problem) {
		Set<IResourceType> resourceTypes = problem.getResourceTypes();
		double sum = 0;
		for (IResourceType type : resourceTypes) {
			sum += problem.getResourceTypeLimits().get(type);
		}
		return sum;
	}

	/**
	 * For each type pair (t1, t2) with delta index d and absolute-value indices a and b, this
	 * emits delta + sum(t2) - sum(t1) <= MIN_VALUE, delta - a + b <= MIN_VALUE, a >= 0 and b >= 0.
	 * Pairs where either type has no variable indices produce no rows.
	 */
	private List<LinearConstraint> createBalancingConstraints(BalancedStageLpProblem problem) {
		List<LinearConstraint> constraints = Lists.newArrayList();
		int varCount = problem.getVariableCount();
		LinkedHashMap<List<IResourceType>, int[]> balanceIndicesMap = getOrderedMap(problem.getBalanceVarMap());

		for (Map.Entry<List<IResourceType>, int[]> entry : balanceIndicesMap.entrySet()) {
			List<IResourceType> types = entry.getKey();

			Iterator<IResourceType> iterator = types.iterator();
			// Each key must hold at least two types, or next() throws NoSuchElementException; any
			// types after the second are ignored.
			IResourceType type1 = iterator.next();
			Set<Integer> type1Indices1 = problem.getIndicesForResourceType(type1);

			IResourceType type2 = iterator.next();
			Set<Integer> type2Indices2 = problem.getIndicesForResourceType(type2);

			int[] varIndices = entry.getValue();
			int deltaVarIndex = varIndices[0];

			double[] coefficients = new double[varCount];
			coefficients[deltaVarIndex] = 1;

			// A null index set means the type has no assignment variables, and the whole pair is
			// skipped, including its abs and non-negativity rows.
			if (type1Indices1 != null && type2Indices2 != null) {

				for (Integer index : type1Indices1) {
					coefficients[index] = -1;
				}

				// If an index belongs to both types, this second loop overwrites its -1 with +1.
				for (Integer index : type2Indices2) {
					coefficients[index] = 1;
				}

				LinearConstraint constraint = new LinearConstraint(coefficients, Relationship.LEQ,
						RmConstants.MIN_VALUE);
				constraints.add(constraint);

				// abs constraints
				double[] absCoeff = new double[varCount];
				// This row ties the delta to the two absolute-value variables: delta <= a - b +
				// MIN_VALUE.
				absCoeff[deltaVarIndex] = 1;
				absCoeff[varIndices[1]] = -1;
				absCoeff[varIndices[2]] = 1;
				LinearConstraint absConstraint = new LinearConstraint(absCoeff, Relationship.LEQ,
						RmConstants.MIN_VALUE);
				constraints.add(absConstraint);

				// abs positive vars constraints
				double[] noNegCoeff1 = new double[varCount];
				noNegCoeff1[varIndices[1]] = 1;
				LinearConstraint noNeg1 = new LinearConstraint(noNegCoeff1, Relationship.GEQ, 0);
				constraints.add(noNeg1);

				double[] noNegCoeff2 = new double[varCount];
				noNegCoeff2[varIndices[2]] = 1;
				LinearConstraint noNeg2 = new LinearConstraint(noNegCoeff2, Relationship.GEQ, 0);
				constraints.add(noNeg2);

			}
		}

		return constraints;
	}

	/**
	 * Copies the balance map into insertion order following the sorted keys, so the balancing rows
	 * come out in the same order whatever order the source map iterates in.
	 */
	private LinkedHashMap<List<IResourceType>, int[]> getOrderedMap(Map<List<IResourceType>, int[]> balanceVarMap) {
		LinkedHashMap<List<IResourceType>, int[]> orderedMap = Maps.newLinkedHashMap();

		List<List<IResourceType>> orderedKeys = orderKeys(balanceVarMap.keySet());
		for (List<IResourceType> key : orderedKeys) {
			orderedMap.put(key, balanceVarMap.get(key));
		}
		return orderedMap;
	}

	/**
	 * Keys are compared as strings built by concatenating their elements' sort keys, so pairs with
	 * equal concatenations keep their relative order from the set, because the sort is stable.
	 */
	private List<List<IResourceType>> orderKeys(Set<List<IResourceType>> set) {
		List<List<IResourceType>> keys = Lists.newArrayList(set);

		Collections.sort(keys, new Comparator<List<IResourceType>>() {
			@Override
			public int compare(List<IResourceType> o1, List<IResourceType> o2) {
				String o1SortKey = RmSortableUtils.getConcatenatedSortKeys(o1);
				String o2SortKey = RmSortableUtils.getConcatenatedSortKeys(o2);
				return o1SortKey.compareTo(o2SortKey);
			}
		});

		return keys;
	}

	/**
	 * The objective and every row share the same variable count from the problem, so all vectors
	 * have the same length as the solver expects.
	 */
	private LinearConstraintSet createLinearConstraints(BalancedStageLpProblem problem) {
		List<LinearConstraint> constraints = Lists.newArrayList();

		List<LinearConstraint> availabilityConstraints = createAvailabilityConstraintSet(problem);
		constraints.addAll(availabilityConstraints);

		List<LinearConstraint> openSkillConstraints = createOpenSkillConstraintSet(problem);
		constraints.addAll(openSkillConstraints);

		List<LinearConstraint> nonNeg = createNonNegConstraints(problem);
		constraints.addAll(nonNeg);

		constraints.add(createMinWorkLoadConstraint(problem));
		constraints.add(createMaxWorkLoadConstraint(problem));

		List<LinearConstraint> skillDistributionConstraints = createBalancingConstraints(problem);
		constraints.addAll(skillDistributionConstraints);

		return new LinearConstraintSet(constraints);
	}

	/**
	 * Adds one x_i >= 0 row per assignment variable. No NonNegativeConstraint is passed to the
	 * solver, so these rows are what keep assignments from going negative; balance variables are
	 * bounded only by the rows in the balancing method.
	 */
	private List<LinearConstraint> createNonNegConstraints(BalancedStageLpProblem problem) {
		List<LinearConstraint> constraints = Lists.newArrayList();
		for (int i = 0; i < problem.getAssignmentVariables().size(); i++) {
			double[] coefficients = new double[problem.getVariableCount()];
			coefficients[i] = 1;
			LinearConstraint c = new LinearConstraint(coefficients, Relationship.GEQ, 0);
			constraints.add(c);
		}
		return constraints;
	}

	/**
	 * Unlike the minimum, the maximum is not adjusted: the problem's maximum workload is used as
	 * given.
	 */
	private LinearConstraint createMaxWorkLoadConstraint(BalancedStageLpProblem problem) {
		double[] coefficients = new double[problem.getVariableCount()];
		for (int i = 0; i < problem.getAssignmentVariableCount(); i++) {
			coefficients[i] = 1;
		}

		LinearConstraint constraint = new LinearConstraint(coefficients, Relationship.LEQ, problem.getMaxWorkLoad());
		return constraint;
	}

	/**
	 * Sorting the limits map fixes the order of the per-type cap rows; which variables each row
	 * sums comes from the type-to-indices map.
	 */
	private List<LinearConstraint> createOpenSkillConstraintSet(BalancedStageLpProblem problem) {
		Map<IResourceType, Set<Integer>> indicesMap = problem.getResourceTypeIndices();
		SortedPositivePrimitiveMap<IResourceType> limitsMap = RmCollectionUtils.getSortedMap(problem
				.getResourceTypeLimits());
		Relationship relationship = Relationship.LEQ;
		return ApacheUtils.createOrderedLinearConstraints(indicesMap, limitsMap, problem.getVariableCount(),
				relationship);
	}

	/**
	 * Same construction as the open-skill caps, keyed by resource instead of by type, so each
	 * resource's assignments are capped by its availability limit.
	 */
	private List<LinearConstraint> createAvailabilityConstraintSet(BalancedStageLpProblem problem) {
		Map<IMutableResource, Set<Integer>> indicesMap = problem.getWorkResourceIndices();
		SortedPositivePrimitiveMap<IMutableResource> limitsMap = RmCollectionUtils.getSortedMap(problem
				.getWorkResourceLimits());
		Relationship relationship = Relationship.LEQ;
		return ApacheUtils.createOrderedLinearConstraints(indicesMap, limitsMap, problem.getVariableCount(),
				relationship);
	}

}
