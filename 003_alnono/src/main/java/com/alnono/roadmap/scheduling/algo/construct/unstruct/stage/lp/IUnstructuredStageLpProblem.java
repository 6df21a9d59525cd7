package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp;

import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IResourceToTypeWeightVariable;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IIdentifiable;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LP of one stage of an unstructured item: one variable per resource and resource type, limited by
 * the work each resource has available and the work each type needs, with the stage's total work
 * between a minimum and a maximum load.
 */
public interface IUnstructuredStageLpProblem extends IIdentifiable {

	IResourceToTypeWeightVariable getAssignmentVariable(int i);

	List<IResourceToTypeWeightVariable> getAssignmentVariables();

	/**
	 * @return the variable count, the length of coefficient and solution arrays
	 */
	int getVariableCount();

	PositivePrimitivesMap<IResourceType> getResourceTypeLimits();

	PositivePrimitivesMap<IMutableResource> getWorkResourceLimits();

	PositivePrimitivesMap<IMutableResource> getResourceCost();

	Set<Integer> getIndicesForWorkResource(IMutableResource workResource);

	Set<Integer> getIndicesForResourceType(IResourceType resourceType);

	Map<IResourceType, Set<Integer>> getResourceTypeIndices();

	Map<IMutableResource, Set<Integer>> getWorkResourceIndices();

	float getMinWorkLoad();

	float getMaxWorkLoad();

	Set<IResourceType> getResourceTypes();

	IEpisode getProjectEpisode();

}
