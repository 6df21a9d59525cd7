package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IResourceToTypeWeightVariable;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.IIdentifiable;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * LP model whose variables each pair a resource with a resource type, bounded by per-type demand
 * and per-resource supply limits. Variable indices must match positions in the solver's solution
 * array.
 */
interface IResourceToTypeAssignmentProblem extends IIdentifiable {

  /**
   * returns the variable at the given index
   */
  public abstract IResourceToTypeWeightVariable getAssignmentVariable(int index);

  /**
   * getAssignmentVariable(i) must return the element at index i here.
   */
  public abstract List<IResourceToTypeWeightVariable> getAssignmentVariables();

  /**
   * returns the limit of work required by the given resource type
   */
  public abstract Map<IResourceType, Double> getResourceTypeLimits();

  /**
   * returns the limit of work that the given resource can supply
   */
  public abstract Map<IMutableResource, Double> getWorkResourceLimits();

  /**
   * @return the indices of all variables that use the given resource
   */
  public abstract Set<Integer> getIndicesForWorkResource(IMutableResource resource);

  /**
   * @return the indices of all variables that use the resource of the given resource type
   */
  public abstract Set<Integer> getIndicesForResourceType(IResourceType resourceType);

  /**
   * Must equal the length of the solution array passed to LpSolutionToAssignmentCreator.
   */
  public abstract int getVariableCount();

  public abstract Map<IResourceType, Set<Integer>> getResourceTypeIndices();

  public abstract Map<IMutableResource, Set<Integer>> getWorkResourceIndices();

  public abstract IEpisode getProjectEpisode();
}
