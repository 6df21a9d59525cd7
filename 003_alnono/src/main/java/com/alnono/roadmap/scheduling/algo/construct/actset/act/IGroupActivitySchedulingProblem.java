package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.alnono.roadmap.scheduling.algo.construct.common.IHasLowerTimeBound;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;

import java.util.Set;

/**
 * For the problem to realize a scheduler for a single activity (i.e. solving assignment problems for the activities).
 */
public interface IGroupActivitySchedulingProblem extends IHasLowerTimeBound {

  /**
   * The activity that we want to apply scheduling on.
   * @return the activity
   */
  IActivity getActivity();

  /**
   * This returns the work slot of the validity slot of the release time. It may not be exactly at the release time, but rather after that time.
   * @return first work slot where the activity is schedulable at all
   */
  IWorkSlot getFirstPossibleWorkSlot();

  /**
   * Global project statistics
   * @return statistics
   */
  IRoadmapProblemStatistics getProjectStatistics();

  /**
   * The id of the item for which we invoke the algorithm. It is part of the problem data for debug purposes.
   * @return the id of the item
   */
  String getItemId();

  /**
   * the resources
   */
  IMutableResourceGroup getResourceGroup();

  /**
   * Unique global understanding of the episode under a certain configuration.
   * @return the episode
   */
  IEpisode getProjectEpisode();

  /**
   * This contains all relevant resources for the activity. All of these resources must match at least one of the required resource types.
   * This means some filtering has to be done top-down even before passing the problem.
   * @return the mutable resources of a pool
   */
  Set<IMutableResource> getMutableResources();

  /**
   * A value of zero or less makes the bound assignment problem absent, so the activity is not
   * schedulable.
   */
  int getMaxResources();

  /**
   * Schedulers combine this with their own time bound by taking the minimum.
   */
  int getUpperTimeBound();

  /**
   * Looks up a resource of this problem by its id.
   */
  IWorkResource getResource(String id);

  /**
   * Looks up a type by its id.
   */
  IResourceType getType(String id);
}
