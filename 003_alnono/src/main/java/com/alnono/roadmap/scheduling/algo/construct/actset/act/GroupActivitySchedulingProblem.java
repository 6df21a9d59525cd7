/*
 * Holds the immutable input for scheduling one activity of an activity set against one resource
 * pool. The static factory takes the identifier, statistics, episode, upper bound and per-stage
 * resource limit from the parent set problem. It takes the release time, first valid work slot,
 * resource group and resources from the pool. Id-keyed maps of the activity's demanded types and
 * the pool's resources back the getType and getResource lookups. The getters return the stored
 * references without computing anything.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.alnono.roadmap.scheduling.algo.construct.actset.IActivitySetSchedulingProblem;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceGroup;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IActivity;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.util.RmIdentifiableUtils;

import java.util.Set;

public class GroupActivitySchedulingProblem implements IGroupActivitySchedulingProblem {

  private final IActivity activity;
  /**
   * The pool's next valid work slot for the release time, which may lie after the release time
   * itself.
   */
  private final IWorkSlot firstPossibleWorkSlot;
  private final IRoadmapProblemStatistics projectStatistics;
  /**
   * Release time of the activity, served as the lower time bound.
   */
  private final int releaseTime;
  /**
   * The parent set problem's id, not an id of the activity.
   */
  private final String itemId;
  private final IMutableResourceGroup resourceGroup;
  private final IEpisode episode;
  private final int maxResources;
  private final int upperTimeBound;
  /**
   * Built only from types with a positive demand amount, so getType returns null for any other
   * type id.
   */
  private final BiMap<String, IResourceType> types;
  /**
   * All resources of the pool as passed in; getResource returns null for ids outside the pool.
   */
  private final BiMap<String, IMutableResource> resources;

  private GroupActivitySchedulingProblem(String itemId, IActivity activity, IWorkSlot firstPossibleWorkSlot,
                                         IRoadmapProblemStatistics projectStatistics, int releaseTime, int upperTimeBound, IMutableResourceGroup workSlotDefinition,
                                         IEpisode episode, int maxResources, BiMap<String, IResourceType> types, BiMap<String, IMutableResource> resources)
  {
    this.itemId = itemId;
    this.activity = activity;
    this.firstPossibleWorkSlot = firstPossibleWorkSlot;
    this.projectStatistics = projectStatistics;
    this.releaseTime = releaseTime;
    this.upperTimeBound = upperTimeBound;
    this.resourceGroup = workSlotDefinition;
    this.episode = episode;
    this.maxResources = maxResources;
    this.types = types;
    this.resources = resources;
  }

  @Override
  public IActivity getActivity() {
    return activity;
  }

  @Override
  public IRoadmapProblemStatistics getProjectStatistics() {
    return projectStatistics;
  }

  @Override
  public IWorkSlot getFirstPossibleWorkSlot() {
    return firstPossibleWorkSlot;
  }

  @Override
  public int getLowerTimeBound() {
    return releaseTime;
  }

  @Override
  public String getItemId() {
    return itemId;
  }

  @Override
  public IMutableResourceGroup getResourceGroup() {
    return resourceGroup;
  }

  @Override
  public IEpisode getProjectEpisode() {
    return episode;
  }

  @Override
  public Set<IMutableResource> getMutableResources() {
    // Returns the BiMap's value set, so each resource appears once.
    return resources.values();
  }

  @Override
  public int getMaxResources() {
    return maxResources;
  }

  @Override
  public int getUpperTimeBound() {
    return upperTimeBound;
  }

  @Override
  public IWorkResource getResource(String id) {
    return resources.get(id);
  }

  @Override
  public IResourceType getType(String id) {
    return types.get(id);
  }

  /**
   * Create the activity scheduling problem from parent set problem, given the resources and release time.
   */
  public static Optional<IGroupActivitySchedulingProblem> tryCreateActivitySchedulingProblem(IActivitySetSchedulingProblem problem,
                                                                                             IActivity activity, int activityReleaseTime, IMutableResourcePool mutableResourcePool, boolean noTypeValidAssignments) throws InterruptedException
  {

    BiMap<String, IResourceType> typeMap = RmIdentifiableUtils.createIdMap(activity.getPositiveTypeAmounts().keySet());
    BiMap<String, IMutableResource> resourceMap = RmIdentifiableUtils.createIdMap(mutableResourcePool.getMutableResources());
    // The set problem's maximum resources per stage becomes this activity's maximum, so every
    // activity scheduled from that set problem gets the same limit.
    IGroupActivitySchedulingProblem instance = new GroupActivitySchedulingProblem(problem.getId(),
        activity, mutableResourcePool.getNextValidWorkSlotForReleaseTime(activityReleaseTime), problem.getProjectStatistics(), activityReleaseTime,
        problem.getUpperTimeBound(), mutableResourcePool.getMutableResourceGroup(), problem.getProjectEpisode(), problem.getMaxResourcesPerStage(),
        typeMap, resourceMap);

    // The result is always present; this factory never produces absent.
    return Optional.of(instance);
  }
}
