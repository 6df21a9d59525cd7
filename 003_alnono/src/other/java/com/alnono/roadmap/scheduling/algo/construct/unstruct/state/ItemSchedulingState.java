/*
 * Tracks one item's staged work while a schedule is built and turns it into the next single-stage
 * subproblem. The caller reports each piece of done work through updateProblemState. That method
 * deducts the work from the open package and updates the eligibility tracker. Once a stage is
 * fully worked off, it also records the step from which the successor is free.
 * getNextStageSchedulingProblem scans the stages from last to first and wraps the first one with
 * schedulable work in a time window, with minimum and eligible amounts. createInstance derives a
 * minimum load for each stage from the problem's resource pools.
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
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.util.RmConstants;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemSchedulingState {

    private static final Logger LOGGER = LoggerFactory.getLogger(ItemSchedulingState.class);

    private final IAggregatedWorkPackage originalWorkPackage;
    private final IMutableAggregatedWorkPackage openWorkPackage;
    private final EligibleWorkTracker eligibleWorkTracker;
    /**
     * Smallest amount worth scheduling for each stage, filled by calculateStageWiseMinLoads and
     * never below 0.1.
     */
    private final Map<IProcessingStage, Double> minLoads;
    private final int upperTimeBound;
    /**
     * The larger of the problem's causal release time and its lower time bound; no generated
     * package starts earlier.
     */
    private final int lowerTimeBound;
    private final String id;
    private final IEpisode legacyProjectEpisode;
    private final IRoadmapProblemStatistics projectStatistics;

    /* solution-related, state members */
    private final Map<IProcessingStage, Integer> freedTimeSteps;

    ItemSchedulingState(IAggregatedWorkPackage originalWorkPackage, IMutableAggregatedWorkPackage openWorkPackage,
            EligibleWorkTracker eligibleWorkTracker, Map<IProcessingStage, Double> minLoads, int lowerTimeBound, int upperTimeBound,
            String id, IRoadmapProblemStatistics projectStatistics, boolean stageTransitionEnforced,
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
        // Must come before the tracker update, because the freed amount depends on what is still
        // open.
        openWorkPackage.decrease(doneWork);
        Optional<Integer> freedTimeStep = eligibleWorkTracker.updateAndGetFreedTimeStep(doneWork, workInterval, openWorkPackage);

        IProcessingStage doneStage = doneWork.getProcessingStage();
        Optional<IProcessingStage> nextStage = originalWorkPackage.getNextStage(doneStage);

        if (nextStage.isPresent()) {
            Optional<IProcessingStageWorkPackage> remainingDoneStage = openWorkPackage.getWorkPackageForStage(doneStage);
            // Only a fully worked-off stage records a freed step for its successor; partial
            // progress only raises the successor's eligibility function.
            if (!remainingDoneStage.isPresent()) {
                if (freedTimeStep.isPresent()) {
                    LOGGER.debug("add stage end for {}: {}", nextStage.get(), freedTimeStep.get());
                    freedTimeSteps.put(nextStage.get(), freedTimeStep.get());
                }
            }
        }
    }

    public Optional<PartialUnstructuredItemStageProblem> getNextStageSchedulingProblem(Set<IProcessingStage> ignoredStages) {
        LOGGER.debug("try create next stage problem");
        Optional<ITimeBoundProcessingStageWorkPackage> nextTimeBoundWorkPackage = getNextTimeBoundWorkPackage(ignoredStages);

        if (!nextTimeBoundWorkPackage.isPresent()) {
            LOGGER.debug("no open next work package found;");
            return Optional.absent();
        } else {
            PartialUnstructuredItemStageProblem nextWorkPackage = new PartialUnstructuredItemStageProblem(id, nextTimeBoundWorkPackage.get(),
                    projectStatistics, legacyProjectEpisode);
            LOGGER.debug("created next work package: {}", nextWorkPackage);
            return Optional.of(nextWorkPackage);
        }
    }

    private Optional<ITimeBoundProcessingStageWorkPackage> getNextTimeBoundWorkPackage(Set<IProcessingStage> prohibitedStages) {
        List<IProcessingStage> todoStages = openWorkPackage.getSpecifiedStages();
        // Scanning from the last stage backwards prefers work on later stages whenever any is
        // schedulable.
        for (IProcessingStage todoStage : Lists.reverse(todoStages)) {
            if (prohibitedStages.contains(todoStage)) {
                continue;
            }

            IProcessingStageWorkPackage openWork = openWorkPackage.getWorkPackageForStage(todoStage).get();
            // Caps the minimum at what is left: a min load of 5 with 3 open units gives 3.
            double minWork = Math.min(openWork.getAmount(), minLoads.get(todoStage));

            // With a freed step recorded, all open work is eligible, so the package offers the
            // full open amount.
            if (freedTimeSteps.containsKey(todoStage)) {
                ITimeBoundProcessingStageWorkPackage nextWorkPackage = new TimeBoundProcessingStageWorkPackage(openWork, Math.max(
                        freedTimeSteps.get(todoStage), this.lowerTimeBound), upperTimeBound, minWork, openWork.getAmount());
                return Optional.of(nextWorkPackage);
            } else {
                // The MIN_DOUBLE tolerance stops floating-point shortfalls from hiding a step
                // whose eligible amount only nearly reaches the minimum.
                Optional<EligibleEntry> eligibleEntry = eligibleWorkTracker.getTimestepForEligible(minWork - RmConstants.MIN_DOUBLE,
                        todoStage);

                if (!eligibleEntry.isPresent()) {
                    continue;
                } else {
                    // Suppose 12 units are open, the min load is 5, and step 7 holds 8 eligible.
                    // The package then has minimum 5, eligible 8, and starts at the larger of 7
                    // and lowerTimeBound.
                    double maxWork = eligibleEntry.get().getEligibleAmount();
                    ITimeBoundProcessingStageWorkPackage nextWorkPackage = new TimeBoundProcessingStageWorkPackage(openWork, Math.max(
                            eligibleEntry.get().getTimeStep(), this.lowerTimeBound), upperTimeBound, Math.min(maxWork, minWork), maxWork);
                    return Optional.of(nextWorkPackage);
                }
            }
        }
        return Optional.absent();
    }

    public static ItemSchedulingState createInstance(IUnstructuredItemSchedulingProblem problem, int upperTimeBound) {
        EligibleWorkTracker eligibleWorkTracker = EligibleWorkTracker.createInstance(problem, upperTimeBound);

        Map<IProcessingStage, Integer> freedSteps = Maps.newHashMap();
        // The first stage is free from the problem's lower time bound; getNextTimeBoundWorkPackage
        // still raises this to lowerTimeBound.
        freedSteps.put(problem.getWorkDemand().getSpecifiedStages().get(0), problem.getLowerTimeBound());

        Map<IProcessingStage, Double> stageToMinLoads = calculateStageWiseMinLoads(problem);

        return new ItemSchedulingState(problem.getWorkDemand(), MutableAggregatedWorkPackage.createInstance(problem.getWorkDemand()),
                eligibleWorkTracker, stageToMinLoads,
                Math.max(problem.getCausalReleaseTime(), problem.getLowerTimeBound()), upperTimeBound, problem.getId(),
                problem.getProjectStatistics(), problem.isStageTransitionEnforced(), freedSteps, problem.getProjectEpisode());
    }

    private static Map<IProcessingStage, Double> calculateStageWiseMinLoads(IUnstructuredItemSchedulingProblem problem) {
        Map<IProcessingStage, Double> stageWiseMinLoads = Maps.newHashMap();

        List<IProcessingStage> stages = problem.getWorkDemand().getSpecifiedStages();
        for (IProcessingStage stage : stages) {

            double maxPoolStageSum = getMinLoadForStage(problem, stage);
            // Uses the per-team minimum unless the strongest pool offers less, with a floor of
            // 0.1. A minimum of 4 with pool sum 2.5 gives 2.5, and pool sum 0 gives 0.1.
            stageWiseMinLoads.put(stage, Math.max(.1d, Math.min(problem.getMinWorkUnitsPerTeamInWorkSlot(), maxPoolStageSum)));
        }
        return stageWiseMinLoads;
    }

    private static double getMinLoadForStage(IUnstructuredItemSchedulingProblem problem, IProcessingStage stage) {
        IAggregatedWorkPackage workDemand = problem.getWorkDemand();
        Set<IResourceType> neededTypes = workDemand.getWorkPackageForStage(stage).get().getResourceTypes();
        Set<IMutableResourcePool> resourcePools = problem.getMutableResourcePools();

        // Double.MIN_VALUE is the smallest positive double, so with no pools this returns a tiny
        // positive value that the 0.1 floor replaces.
        double maxPoolStageSum = Double.MIN_VALUE;
        for (IMutableResourcePool pool : resourcePools) {
            double poolStageSum = getMinWorkloadForPool(problem, neededTypes, pool);
            maxPoolStageSum = Math.max(maxPoolStageSum, poolStageSum);
        }
        return maxPoolStageSum;
    }

    private static double getMinWorkloadForPool(IUnstructuredItemSchedulingProblem problem, Set<IResourceType> neededTypes,
            IMutableResourcePool pool) {
        // Pools that are not strict about work slots count with the plain per-team minimum.
        if (!pool.isWorkSlotStrict()) {
            return problem.getMinWorkUnitsPerTeamInWorkSlot();
        }

        double poolStageSum = 0d;
        // Adds the slot-0 schedulable work of each resource that offers at least one needed
        // resource type.
        MutablePositivePrimitivesMap<IMutableResource> schedulable = pool.getSchedulableWorkInTimeSlot(0);
        for (IMutableResource resource : schedulable.keySet()) {
            Set<IResourceType> availableTypes = resource.getResourceTypes();
            if (Sets.intersection(neededTypes, availableTypes).isEmpty()) {
                continue;
            } else {
                poolStageSum += schedulable.get(resource);
            }
        }
        return poolStageSum;
    }
}
