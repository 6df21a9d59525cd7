/*
 * Turns a single-activity group scheduling problem into a bound assignment problem for the math
 * solver. The problem holds the candidate resources wrapped with a cost weight, the per-stage
 * resource limit, a work-slot index interval and the activity's positive type demand. tryCreate is
 * the entry point. It returns absent when the resource limit is not positive, when no work slots
 * lie between the release time and the tighter upper bound, or when some demanded type is offered
 * by no pool resource. A built instance only holds these values and returns them unchanged.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.google.common.base.Optional;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.algo.construct.common.MutableResourceCostCalculator;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.resources.WorkSlotsDefinition;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.roadmap.scheduling.math.BoundAssignmentProblem;
import com.alnono.util.SortableId;
import com.alnono.util.SortableIdImpl;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public class BoundActivitySchedulingProblem implements BoundAssignmentProblem {
  /**
   * Keys are sortable ids created from each wrapped resource; values are the wrappers of resources
   * sharing at least one type with the activity.
   */
  private final BiMap<SortableId, AssignmentResource> resources;
  private final int maxResources;
  private final IIntegerInterval interval;
  private final PositivePrimitivesMap<IResourceType> demand;

  public BoundActivitySchedulingProblem(BiMap<SortableId, AssignmentResource> resources, int maxResources, IIntegerInterval interval, PositivePrimitivesMap<IResourceType> demand) {
    this.resources = resources;
    this.maxResources = maxResources;
    this.interval = interval;
    this.demand = demand;
  }

  @Override
  public Set<AssignmentResource> getSkilledResources() {
    // Returns the BiMap's value view, which is a Set because BiMap values are unique.
    return resources.values();
  }

  @Override
  public int getMaxResources() {
    return maxResources;
  }

  @Override
  public IIntegerInterval getTimeInterval() {
    return interval;
  }

  /**
   * The resources of an activity may start at different time steps.
   */
  @Override
  public boolean isSyncStart() {
    return false;
  }

  @Override
  public PositivePrimitivesMap<IResourceType> getDemand() {
    return demand;
  }

  public static Optional<BoundAssignmentProblem> tryCreate(IGroupActivitySchedulingProblem problem, int timeLimit) {
    int maxResources = problem.getMaxResources();
    // Zero or a negative limit means no resource can be assigned, so the problem is rejected
    // before any resource is wrapped.
    if (maxResources <= 0) {
      return Optional.absent();
    }

    BiMap<SortableId, AssignmentResource> resources = createProblemResources(problem);
    Optional<IIntegerInterval> interval = tryCeateInterval(problem, timeLimit);
    if (!interval.isPresent()) {
      return Optional.absent();
    }

    if (!isSolvable(problem, interval)) {
      return Optional.absent();
    }
    BoundAssignmentProblem instance = new BoundActivitySchedulingProblem(resources, maxResources, interval.get(), problem.getActivity().getPositiveTypeAmounts());
    return Optional.of(instance);
  }

  private static boolean isSolvable(IGroupActivitySchedulingProblem problem, Optional<IIntegerInterval> interval) {
    final PositivePrimitivesMap<IResourceType> demandedTypes = problem.getActivity().getPositiveTypeAmounts();
    Set<IResourceType> availableTypes = Sets.newHashSet();
    for (IMutableResource resource : problem.getMutableResources()) {
      availableTypes.addAll(resource.getResourceTypes());
    }

    // Example: demand for types A and B against pool resources offering A and C fails because no
    // resource offers B.
    return availableTypes.containsAll(demandedTypes.keySet());
  }

  private static Optional<IIntegerInterval> tryCeateInterval(IGroupActivitySchedulingProblem problem, int timeLimit) {
    int startTime = problem.getLowerTimeBound();
    // The effective end is the earlier of the problem's own bound and the caller's limit; example:
    // a bound of 100 and a limit of 80 give 80.
    int endTime = Math.min(problem.getUpperTimeBound(), timeLimit);

    List<IWorkSlot> workSlotsBetween = problem.getResourceGroup().getWorkSlotsBetween(startTime, endTime);
    // without work slots in the time span there is no interval to solve in
    if (workSlotsBetween.isEmpty()) {
      return Optional.absent();
    }

    // The interval is in work-slot indices, not time steps, taken from the first and last slot of
    // the returned list.
    int startIndex = workSlotsBetween.get(0).getIndex();
    int endIndex = workSlotsBetween.get(workSlotsBetween.size() - 1).getIndex();
    IIntegerInterval interval = new IntegerInterval(startIndex, endIndex);
    return Optional.of(interval);
  }

  private static BiMap<SortableId, AssignmentResource> createProblemResources(IGroupActivitySchedulingProblem problem) {
    BiMap<SortableId, AssignmentResource> map = HashBiMap.create();
    Set<IMutableResource> resources = problem.getMutableResources();

    WorkSlotsDefinition workSlotsDefinition = problem.getResourceGroup();
    // One calculator weighs every resource against the project statistics, and that weight becomes
    // the wrapper's cost.
    IMutableResourceCostCalculator resourceWeightCalculator = new MutableResourceCostCalculator();

    for (IMutableResource resource : resources) {
      // Resources sharing no type with the activity are left out, so they never enter the
      // assignment.
      if (Collections.disjoint(resource.getResourceTypes(), problem.getActivity().getResourceTypes())) {
        continue;
      }
      float weight = resourceWeightCalculator.calculateWeight(resource, problem.getProjectStatistics());
      AssignmentResource mathResource = AssignmentResourceWrapper.createInstance(workSlotsDefinition, resource, weight);
      map.put(SortableIdImpl.create(mathResource), mathResource);
    }

    return map;
  }

}
