/*
 * Tracks how far one item's scheduling has got. It holds the full work demand, a mutable copy of
 * the work still open, a minimum load for each stage, and the earliest time step at which each
 * stage may start. createInstance builds the state from a problem and seeds the first specified
 * stage with the problem's lower time bound. Callers then alternate two calls.
 * getNextStageSchedulingProblem picks a stage and wraps its open work with time and amount bounds.
 * updateProblemState subtracts the finished work and, once a stage has no open work left, records
 * a freed start step for the following stage.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.state;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IMutableAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.ITimeBoundProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IUnstructuredItemSchedulingProblem;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.MutableAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.PartialUnstructuredItemStageProblem;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.util.RmConstants;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Defines the state a scheduling process on an item. Answers the question 'What items are open and which entities have
 * been scheduled?'.
 *
 */
public class ItemSchedulingState {

  private static final Logger LOGGER = LoggerFactory.getLogger(ItemSchedulingState.class);

  private final IAggregatedWorkPackage originalWorkPackage;

  private final IMutableAggregatedWorkPackage openWorkPackage;

  private final EligibleWorkTracker eligibleWorkTracker;

  /**
   * The minimum work to schedule per step for each stage, filled by calculateStageWiseMinLoads for
   * every specified stage of the work demand.
   */
  private final Map<IProcessingStage, Double> minLoads;

  /**
   * The window given to every produced package; createInstance sets the lower bound to the later
   * of the causal release time and the problem's lower bound.
   */
  private final int upperTimeBound;
  private final int lowerTimeBound;

  private final String id;

  private final IEpisode legacyProjectEpisode;
  private final IRoadmapProblemStatistics projectStatistics;

  /**
   * The earliest start step per stage. updateProblemState writes to it and
   * getNextTimeBoundWorkPackage reads it. A stage with an entry is scheduled without asking the
   * eligible work tracker.
   */
  private final Map<IProcessingStage, Integer> freedTimeSteps;

  ItemSchedulingState(IAggregatedWorkPackage originalWorkPackage,
                      IMutableAggregatedWorkPackage openWorkPackage,
                      EligibleWorkTracker eligibleWorkTracker, Map<IProcessingStage, Double> minLoads,
                      int lowerTimeBound,
                      int upperTimeBound, String id, IRoadmapProblemStatistics projectStatistics,
                      boolean stageTransitionEnforced,
                      Map<IProcessingStage, Integer> freedTimeSteps, IEpisode legacyProjectEpisode) {
    this.originalWorkPackage = originalWorkPackage;
    this.openWorkPackage = openWorkPackage;
    this.eligibleWorkTracker = eligibleWorkTracker;
    this.minLoads = minLoads;
    this.lowerTimeBound = lowerTimeBound;
    this.upperTimeBound = upperTimeBound;
    this.id = id;
    this.projectStatistics = projectStatistics;
    this.freedTimeSteps = freedTimeSteps;
    this.legacyProjectEpisode = legacyProjectEpisode;
  }

  public boolean isItemFinished() {
    return openWorkPackage.isEmpty();
  }

  public void updateProblemState(IProcessingStageWorkPackage doneWork, IIntegerInterval workInterval) {
    LOGGER.debug("update problem state");

    // The decrease must come first, because the tracker below is handed the already reduced open
    // work.
    openWorkPackage.decrease(doneWork);

    Optional<Integer> freedTimeStep = this.eligibleWorkTracker
        .updateAndGetFreedTimeStep(doneWork, workInterval, this.openWorkPackage);

    IProcessingStage doneStage = doneWork.getProcessingStage();

    Optional<IProcessingStage> nextStage = this.originalWorkPackage.getNextStage(doneStage);
    // The last stage has no successor, so no start step is freed for anything.
    if (!nextStage.isPresent()) return; // last stage done

    Optional<IProcessingStageWorkPackage> remainingDoneStage = this.openWorkPackage.getWorkPackageForStage(doneStage);
    // A stage that is only partly done frees nothing; the next stage is unlocked only once this
    // stage's open work is gone.
    if (remainingDoneStage.isPresent()) return; // current stage not finished

    if (!freedTimeStep.isPresent()) {
      return;
    }

    LOGGER.debug("add stage end for {}: {}", nextStage.get(), freedTimeStep.get());
    // Overwrites any earlier start step recorded for the next stage.
    this.freedTimeSteps.put(nextStage.get(), freedTimeStep.get());
  }

  /**
   * Stages in ignoredStages are skipped. The result is absent when no open stage can be given a
   * start step.
   */
  public Optional<PartialUnstructuredItemStageProblem> getNextStageSchedulingProblem(Set<IProcessingStage> ignoredStages) {
    LOGGER.debug("try create next stage problem");

    Optional<ITimeBoundProcessingStageWorkPackage> nextTimeBoundWorkPackage = getNextTimeBoundWorkPackage(
        ignoredStages);
    if (!nextTimeBoundWorkPackage.isPresent()) {
      LOGGER.debug("no open next work package found;");
      return Optional.absent();
    }

    PartialUnstructuredItemStageProblem nextWorkPackage = new PartialUnstructuredItemStageProblem(id,
                                                                                                  nextTimeBoundWorkPackage
                                                                                                      .get(),
                                                                                                  this.projectStatistics,
                                                                                                  this.legacyProjectEpisode);
    LOGGER.debug("created next work package: {}", nextWorkPackage);
    return Optional.of(nextWorkPackage);
  }

  private Optional<ITimeBoundProcessingStageWorkPackage> getNextTimeBoundWorkPackage(Set<IProcessingStage> prohibitedStages) {
    List<IProcessingStage> todoStages = this.openWorkPackage.getSpecifiedStages();

    // Walks the open stages from last to first and returns on the first one that qualifies, so
    // later stages take priority.
    for (IProcessingStage todoStage : Lists.reverse(todoStages)) {
      if (prohibitedStages.contains(todoStage)) continue;
      // Calls get() without a check, which assumes every specified open stage still has a work
      // package.
      IProcessingStageWorkPackage openWork = this.openWorkPackage.getWorkPackageForStage(todoStage).get();
      // Caps the minimum at the open amount. For example, 3.0 open with a minimum load of 5.0
      // gives 3.0, so a small remainder can still be scheduled.
      double minWork = Math.min(openWork.getAmount(), this.minLoads.get(todoStage));
      // A freed stage may start at the later of its freed step and the lower bound. Its eligible
      // amount is everything still open.
      if (this.freedTimeSteps.containsKey(todoStage)) {
        ITimeBoundProcessingStageWorkPackage nextWorkPackage = new TimeBoundProcessingStageWorkPackage(
            openWork,
            Math.max(
                this.freedTimeSteps.get(todoStage),
                this.lowerTimeBound),
            this.upperTimeBound,
            minWork,
            openWork.getAmount());
        return Optional.of(nextWorkPackage);
      }

      // Otherwise the tracker is asked for a step where at least minWork, less a small tolerance,
      // is eligible. If it finds none, the next stage is tried.
      Optional<EligibleEntry> eligibleEntry = this.eligibleWorkTracker
          .getTimestepForEligible(minWork - RmConstants.MIN_DOUBLE, todoStage);
      if (!eligibleEntry.isPresent()) continue;
      double maxWork = eligibleEntry.get().getEligibleAmount();
      // Because of the tolerance, the eligible amount can fall below minWork, so the minimum is
      // capped by it. For example, minWork 2.0 and eligible 1.9 give min 1.9 and eligible 1.9.
      ITimeBoundProcessingStageWorkPackage nextWorkPackage = new TimeBoundProcessingStageWorkPackage(openWork,
                                                                                                    Math.max(
                                                                                                        eligibleEntry
                                                                                                            .get()
                                                                                                            .getTimeStep(),
                                                                                                        this.lowerTimeBound),
                                                                                                    this.upperTimeBound,
                                                                                                    Math
                                                                                                        .min(maxWork,
                                                                                                             minWork),
                                                                                                    maxWork);
      return Optional.of(nextWorkPackage);
    }

    return Optional.absent();
  }

  public static ItemSchedulingState createInstance(IUnstructuredItemSchedulingProblem problem, int upperTimeBound) {
    EligibleWorkTracker eligibleWorkTracker = EligibleWorkTracker.createInstance(problem, upperTimeBound);
    Map<IProcessingStage, Integer> freedSteps = Maps.newHashMap();
    // Only the first stage can start without a predecessor finishing. get(0) requires the demand
    // to specify at least one stage.
    freedSteps.put(problem.getWorkDemand().getSpecifiedStages().get(0), problem.getLowerTimeBound());

    Map<IProcessingStage, Double> stageToMinLoads = calculateStageWiseMinLoads(problem);

    return new ItemSchedulingState(problem.getWorkDemand(),
                                   MutableAggregatedWorkPackage.createInstance(problem.getWorkDemand()),
                                   eligibleWorkTracker,
                                   stageToMinLoads,
                                   Math.max(problem.getCausalReleaseTime(), problem.getLowerTimeBound()),
                                   upperTimeBound,
                                   problem.getId(),
                                   problem.getProjectStatistics(),
                                   problem.isStageTransitionEnforced(),
                                   freedSteps,
                                   problem.getProjectEpisode());
  }

  private static Map<IProcessingStage, Double> calculateStageWiseMinLoads(IUnstructuredItemSchedulingProblem problem) {
    Map<IProcessingStage, Double> stageWiseMinLoads = Maps.newHashMap();
    List<IProcessingStage> stages = problem.getWorkDemand().getSpecifiedStages();
    for (IProcessingStage stage : stages) {

      double maxPoolStageSum = getMinLoadForStage(problem, stage);

      // Takes the smaller of the per-team minimum and the pool capacity, with a floor of 0.1. For
      // example, a per-team minimum of 2.0 with capacity 1.2 gives 1.2; with capacity 0.05 it
      // gives 0.1.
      stageWiseMinLoads.put(
          stage,
          Math.max(0.1, Math.min(problem.getMinWorkUnitsPerTeamInWorkSlot(), maxPoolStageSum)));
    }
    return stageWiseMinLoads;
  }

  private static double getMinLoadForStage(IUnstructuredItemSchedulingProblem problem, IProcessingStage stage) {
    IAggregatedWorkPackage workDemand = problem.getWorkDemand();
    Set<IResourceType> neededTypes = workDemand.getWorkPackageForStage(stage).get().getResourceTypes();

    Set<IMutableResourcePool> resourcePools = problem.getMutableResourcePools();
    // Double.MIN_VALUE is the smallest positive double. With no pools the result stays tiny, and
    // the caller's 0.1 floor then applies.
    double maxPoolStageSum = Double.MIN_VALUE;
    for (IMutableResourcePool pool : resourcePools) {
      double poolStageSum = getMinWorkloadForPool(problem, neededTypes, pool);
      maxPoolStageSum = Math.max(maxPoolStageSum, poolStageSum);
    }
    return maxPoolStageSum;
  }

  private static double getMinWorkloadForPool(IUnstructuredItemSchedulingProblem problem,
                                              Set<IResourceType> neededTypes, IMutableResourcePool pool) {
    // Pools that are not slot-strict count as offering exactly the per-team minimum.
    if (!pool.isWorkSlotStrict()) { return problem.getMinWorkUnitsPerTeamInWorkSlot(); }

    double poolStageSum = 0;

    // Looks at the earliest constant slot without an assignment, searching from slot index 0, and
    // sums the schedulable work there.
    IWorkSlot earliestConstantSlotWithoutAssignment = pool
        .getEarliestConstantSlotWithoutAssignment(pool.getWorkSlotWithIndex(0));
    Map<IMutableResource, Double> schedulable = pool
        .getSchedulableWorkInTimeSlot(earliestConstantSlotWithoutAssignment);

    Set<Entry<IMutableResource, Double>> schedulableEntries = schedulable.entrySet();
    for (Entry<IMutableResource, Double> schedulableEntry : schedulableEntries) {
      Set<IResourceType> availableTypes = schedulableEntry.getKey().getResourceTypes();
      // Only resources that share at least one type with the stage's needed types add to the sum.
      if (Sets.intersection(neededTypes, availableTypes).isEmpty()) continue;

      poolStageSum += schedulableEntry.getValue();
    }
    return poolStageSum;
  }
}
