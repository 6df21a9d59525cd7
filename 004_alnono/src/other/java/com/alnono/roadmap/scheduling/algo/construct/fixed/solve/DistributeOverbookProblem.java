/*
 * Extends a MaximizeWorkProblem into a second LP whose columns form three blocks. The original
 * limited variables keep their own indices, and an unlimited copy of each is shifted by the number
 * of limited variables. After twice the base variable count come two distribution columns per
 * unordered resource pair. The base class sees the union of limited and unlimited variables, so
 * item/type filters return both blocks, while capacity constraints see only the limited block. For
 * example, 3 limited columns and 3 resources give copies at 3..5 and pair columns (6,7), (8,9) and
 * (10,11), 12 in all.
 */
package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.uncommons.maths.combinatorics.CombinationGenerator;

class DistributeOverbookProblem extends BaseProblem {
	private final MaximizeWorkProblem maxWorkProblem;
	/**
	 * Kept in generation order; each pair maps to its left and right distribution column indices.
	 */
	private final LinkedHashMap<Pair<IWorkResource, IWorkResource>, Pair<Integer, Integer>> pairs;
	private final float validWork;
	private final Set<DecisionVariable> overbookedVariables;

	DistributeOverbookProblem(Set<DecisionVariable> overbookedVariables, LinkedHashMap<Pair<IWorkResource, IWorkResource>, Pair<Integer, Integer>> pairs, float validWork,
			MaximizeWorkProblem maximizeWorkProblem) {
		// The union is passed to the base class so that item and type filters also match the
		// unlimited copies.
		super(Sets.union(maximizeWorkProblem.getWorkDecisionVariables(), overbookedVariables), maximizeWorkProblem.getItems(), maximizeWorkProblem.getWorkSlot(),
				maximizeWorkProblem.getResources());
		this.maxWorkProblem = maximizeWorkProblem;
		this.pairs = pairs;
		this.validWork = validWork;
		this.overbookedVariables = overbookedVariables;
	}

	@Override
	Set<DecisionVariable> getWorkDecisionVariables() {
		return Sets.union(maxWorkProblem.getWorkDecisionVariables(), overbookedVariables);
	}

	/**
	 * Collects both columns of every pair, 2 * pairs.size() indices in total; the solver uses them
	 * for the objective.
	 */
	Set<Integer> getDistributionIndices() {
		Set<Integer> indices = Sets.newHashSet();
		for (Pair<Integer, Integer> pair : pairs.values()) {
			indices.add(pair.getLeft());
			indices.add(pair.getRight());
		}
		return indices;
	}

	@Override
	Set<DecisionVariable> getLimitedVariablesForResource(String resourceId) {
		// Only the limited block is bounded by availability; the unlimited copies carry overbooked
		// work.
		return maxWorkProblem.getLimitedVariablesForResource(resourceId);
	}

	@Override
	int getVariableCount() {
		// With 3 base columns and 3 pairs this gives 3 * 2 + 2 * 3 = 12.
		return maxWorkProblem.getVariableCount() * 2 + 2 * pairs.size(); // the limited, unlimited, and distribution values
	}

	Iterable<Pair<IWorkResource, IWorkResource>> getResourcePairs() {
		// A copy of the keys in generation order.
		return Lists.newArrayList(pairs.keySet());
	}

	int getPairCount() {
		return pairs.size();
	}

	Pair<Integer, Integer> getDistributionIndices(Pair<IWorkResource, IWorkResource> resourcePair) {
		// Returns null for a pair not generated here, including one given in the reverse order.
		return pairs.get(resourcePair);
	}

	Set<DecisionVariable> getUnlimitedDecisionVariables(final String resourceId) {
		// The unlimited copies that belong to one resource.
		return Sets.filter(overbookedVariables, new Predicate<DecisionVariable>() {
			@Override
			public boolean apply(DecisionVariable decisionVariable) {
				return resourceId.equals(decisionVariable.getResource().getId());
			}
		});
	}

	Set<DecisionVariable> getLimitedVariables() {
		return maxWorkProblem.getWorkDecisionVariables();
	}

	double getValidWork() {
		return validWork;
	}

	/**
	 * Copies the variables, numbers the pair columns after both variable blocks, then wraps
	 * everything around the original problem.
	 */
	static DistributeOverbookProblem create(MaximizeWorkProblem maxWorkProblem, float validWorkSum) {
		return new DistributeOverbookProblem(createOverbookVariables(maxWorkProblem.getWorkDecisionVariables()), createResourcePairMap(maxWorkProblem), validWorkSum, maxWorkProblem);

	}

	private static LinkedHashMap<Pair<IWorkResource, IWorkResource>, Pair<Integer, Integer>> createResourcePairMap(MaximizeWorkProblem problem) {
		// With fewer than two resources there are no pairs and no distribution columns, so the
		// column count is just twice the base.
		if (problem.getResources().size() < 2) {
			return Maps.newLinkedHashMap();
		}
		LinkedHashMap<Pair<IWorkResource, IWorkResource>, Pair<Integer, Integer>> resourcePairMap = Maps.newLinkedHashMap();
		// Yields each unordered pair once, r(r-1)/2 pairs for r resources.
		CombinationGenerator<IWorkResource> generator = new CombinationGenerator<>(problem.getResources(), 2);
		while (generator.hasMore()) {
			List<IWorkResource> nextPair = generator.nextCombinationAsList();
			// each pair takes two distribution slots
			int nextIndex = problem.getVariableCount() * 2 + 2 * resourcePairMap.size();
			// With a base count of 3, the first pair maps to (6,7) and the second to (8,9).
			resourcePairMap.put(new ImmutablePair<>(nextPair.get(0), nextPair.get(1)), new ImmutablePair<>(nextIndex, nextIndex + 1));
		}
		return resourcePairMap;
	}

	private static Set<DecisionVariable> createOverbookVariables(Set<DecisionVariable> limitedVariables) {
		Set<DecisionVariable> unlimitedVariables = Sets.newHashSet();
		for (DecisionVariable limitedVariable : limitedVariables) {
			// Same resource, type, item, group and stage, with the index shifted by the limited
			// count: index 1 of 3 becomes 4. Identity equality keeps the copies distinct in the
			// HashSet.
			unlimitedVariables.add(new DecisionVariable(limitedVariable.getResource(), limitedVariable.getResourceType(), limitedVariable.getProcessingItem(), limitedVariables.size()
					+ limitedVariable.getIndex(), limitedVariable.getResourceGroup(), limitedVariable.getProcessingStage()));
		}
		return unlimitedVariables;
	}
}
