/*
 * Holds one stage's LP problem data: the assignment variables, and for each resource and each
 * resource type the set of indices into that variable list. It also keeps the type limits, the
 * resource availability limits, the resource costs, the workload bounds and the project episode.
 * Every method is a plain getter over fields set once in the constructor. The index maps and the
 * variable list must agree, with each stored index being a position in the variable list.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp;

import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IResourceToTypeWeightVariable;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class UnstructuredStageLpProblem implements IUnstructuredStageLpProblem {
	/**
	 * Position in this list is the variable index used by both index maps.
	 */
	private final List<IResourceToTypeWeightVariable> vars;
	/**
	 * Maps each type to the indices of the variables that assign some resource to that type.
	 */
	private final Map<IResourceType, Set<Integer>> typeIndices;
	private final float minWorkLoad;
	private final PositivePrimitivesMap<IResourceType> typeLimits;
	private final String itemId;
	private final float maxWorkLoad;
	private final IEpisode episode;
	private final Map<IMutableResource, Set<Integer>> resourceIndices;
	private final PositivePrimitivesMap<IMutableResource> availabilityLimits;
	private final PositivePrimitivesMap<IMutableResource> resourceCost;

	UnstructuredStageLpProblem(String itemId, List<IResourceToTypeWeightVariable> vars,
			Map<IMutableResource, Set<Integer>> resourceIndices, Map<IResourceType, Set<Integer>> typeIndices,
			float minWorkLoad, float maxWorkLoad, PositivePrimitivesMap<IResourceType> typeLimits,
			PositivePrimitivesMap<IMutableResource> availabilityLimits,
			PositivePrimitivesMap<IMutableResource> resourceCost, IEpisode episode) {
		this.vars = vars;
		this.itemId = itemId;
		this.resourceIndices = resourceIndices;
		this.typeIndices = typeIndices;
		this.minWorkLoad = minWorkLoad;
		this.typeLimits = typeLimits;
		this.availabilityLimits = availabilityLimits;
		this.resourceCost = resourceCost;
		this.maxWorkLoad = maxWorkLoad;
		this.episode = episode;
	}

	@Override
	public IResourceToTypeWeightVariable getAssignmentVariable(int i) {
		return vars.get(i);
	}

	@Override
	public List<IResourceToTypeWeightVariable> getAssignmentVariables() {
		return vars;
	}

	@Override
	public PositivePrimitivesMap<IResourceType> getResourceTypeLimits() {
		return typeLimits;
	}

	@Override
	public PositivePrimitivesMap<IMutableResource> getWorkResourceLimits() {
		return availabilityLimits;
	}

	@Override
	public Set<Integer> getIndicesForWorkResource(IMutableResource workResource) {
		// Uses a plain map lookup, so a resource with no variable gives null rather than an empty
		// set.
		return resourceIndices.get(workResource);
	}

	@Override
	public Set<Integer> getIndicesForResourceType(IResourceType resourceType) {
		return typeIndices.get(resourceType);
	}

	@Override
	public float getMinWorkLoad() {
		return minWorkLoad;
	}

	@Override
	public String getId() {
		return itemId;
	}

	@Override
	public int getVariableCount() {
		// Counts only the assignment variables; a wrapper may add more on top of this count.
		return vars.size();
	}

	@Override
	public PositivePrimitivesMap<IMutableResource> getResourceCost() {
		return resourceCost;
	}

	@Override
	public Map<IResourceType, Set<Integer>> getResourceTypeIndices() {
		return typeIndices;
	}

	@Override
	public Map<IMutableResource, Set<Integer>> getWorkResourceIndices() {
		return resourceIndices;
	}

	@Override
	public float getMaxWorkLoad() {
		return maxWorkLoad;
	}

	@Override
	public Set<IResourceType> getResourceTypes() {
		// Only types that appear as keys in the index map are reported, so a type with no variable
		// is not included.
		return typeIndices.keySet();
	}

	@Override
	public IEpisode getProjectEpisode() {
		return episode;
	}

}
