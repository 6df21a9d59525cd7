/*
 * Wraps an LP stage problem and appends three extra variables for every unordered pair of its
 * resource types, while every other query is passed straight to the wrapped problem. The static
 * factory builds the pair-to-index map first and then the wrapper. The extra indices start right
 * after the wrapped problem's last assignment index, so assignment indices keep their meaning.
 * getVariableCount grows to match, and getAssignmentVariableCount still gives the wrapped count,
 * which is also the first balance index.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp;

import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IResourceToTypeWeightVariable;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.uncommons.maths.combinatorics.CombinationGenerator;

/**
 * Wraps a stage problem and adds three balance variables for each pair of resource types. The balance variables are
 * indexed after the assignment variables of the wrapped problem.
 */
@Immutable
public class BalancedStageLpProblem implements IUnstructuredStageLpProblem {
	private final IUnstructuredStageLpProblem wrapped;
	/**
	 * Keyed by a two-element pair of resource types taken from the sorted type list; the value
	 * holds three consecutive variable indices. Keys are lists, so a lookup must give the two
	 * types in the same order as the generated pair.
	 */
	private final Map<List<IResourceType>, int[]> balanceVarIndices;

	BalancedStageLpProblem(IUnstructuredStageLpProblem wrapped, Map<List<IResourceType>, int[]> balanceVarIndices) {
		this.wrapped = wrapped;
		this.balanceVarIndices = balanceVarIndices;
	}

	@Override
	public PositivePrimitivesMap<IMutableResource> getResourceCost() {
		return wrapped.getResourceCost();
	}

	@Override
	public IResourceToTypeWeightVariable getAssignmentVariable(int i) {
		return wrapped.getAssignmentVariable(i);
	}

	@Override
	public List<IResourceToTypeWeightVariable> getAssignmentVariables() {
		return wrapped.getAssignmentVariables();
	}

	@Override
	public PositivePrimitivesMap<IResourceType> getResourceTypeLimits() {
		return wrapped.getResourceTypeLimits();
	}

	@Override
	public PositivePrimitivesMap<IMutableResource> getWorkResourceLimits() {
		return wrapped.getWorkResourceLimits();
	}

	@Override
	public Set<Integer> getIndicesForWorkResource(IMutableResource workResource) {
		return wrapped.getIndicesForWorkResource(workResource);
	}

	@Override
	public Set<Integer> getIndicesForResourceType(IResourceType resourceType) {
		return wrapped.getIndicesForResourceType(resourceType);
	}

	@Override
	public int getVariableCount() {
		// For example, 5 assignment variables and 3 resource types give 3 pairs, so 5 + 3 * 3 = 14
		// variables in all.
		return wrapped.getVariableCount() + 3 * balanceVarIndices.size();
	}

	@Override
	public Map<IResourceType, Set<Integer>> getResourceTypeIndices() {
		return wrapped.getResourceTypeIndices();
	}

	@Override
	public Map<IMutableResource, Set<Integer>> getWorkResourceIndices() {
		return wrapped.getWorkResourceIndices();
	}

	@Override
	public String getId() {
		return wrapped.getId();
	}

	@Override
	public float getMinWorkLoad() {
		return wrapped.getMinWorkLoad();
	}

	@Override
	public float getMaxWorkLoad() {
		return wrapped.getMaxWorkLoad();
	}

	@Override
	public Set<IResourceType> getResourceTypes() {
		return wrapped.getResourceTypes();
	}

	public Map<List<IResourceType>, int[]> getBalanceVarMap() {
		return balanceVarIndices;
	}

	/**
	 * Equals the index of the first balance variable, because the balance indices are numbered
	 * from here on.
	 */
	public int getAssignmentVariableCount() {
		return wrapped.getVariableCount();
	}

	@Override
	public IEpisode getProjectEpisode() {
		return wrapped.getProjectEpisode();
	}

	/**
	 * The balance indices are computed from the problem's variable count when the instance is
	 * built, so they only line up if the wrapped problem does not change its variable count
	 * afterwards.
	 */
	public static BalancedStageLpProblem createInstance(IUnstructuredStageLpProblem lpProblem) {
		Map<List<IResourceType>, int[]> balanceVarIndices = createMap(lpProblem);
		BalancedStageLpProblem instance = new BalancedStageLpProblem(lpProblem, balanceVarIndices);
		return instance;
	}

	private static Map<List<IResourceType>, int[]> createMap(IUnstructuredStageLpProblem lpProblem) {
		Map<List<IResourceType>, int[]> map = Maps.newHashMap();

		// Sorting fixes the order in which pairs are generated, and so which indices each pair
		// gets.
		List<IResourceType> skills = RmSortableUtils.sort(lpProblem.getResourceTypes());
		// With zero or one type there is no pair, so the map stays empty and the variable count is
		// unchanged.
		if (skills.size() < 2) {
			return map;
		}

		CombinationGenerator<IResourceType> generator = new CombinationGenerator<IResourceType>(skills, 2);
		int varCount = lpProblem.getVariableCount();
		for (Iterator<List<IResourceType>> iterator = generator.iterator(); iterator.hasNext();) {
			List<IResourceType> pair = iterator.next();
			// Post-increment hands out three new indices and moves the counter past them; with a
			// starting count of 5, the first pair gets {5, 6, 7} and the second gets {8, 9, 10}.
			int[] varIndices = new int[] { varCount++, varCount++, varCount++ };
			map.put(pair, varIndices);
		}

		return map;
	}

}
