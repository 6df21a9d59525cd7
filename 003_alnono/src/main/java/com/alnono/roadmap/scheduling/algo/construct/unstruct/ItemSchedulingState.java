/*
 * Tracks the scheduling progress of one item across its processing stages and turns the remaining
 * work into the next stage-level subproblem. createInstance builds the open work from the
 * problem's demand and marks the first stage as freed from the problem's lower bound. It also
 * precomputes a minimum package size for each stage from the resource pools. Callers alternate
 * between two methods. updateProblemState subtracts done work and records when a worked-off stage
 * frees its successor. getNextStageSchedulingProblem picks the latest schedulable stage and bounds
 * it in time and amount. isItemFinished reports when no open work remains.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Sets.SetView;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.util.RmConstants;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;
import com.alnono.util.function.IIntegerInterval;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ItemSchedulingState {
    private static final Log LOGGER = Log.with(ItemSchedulingState.class);

    /**
     * Full demand as given, used here only to look up a stage's successor; openWorkPackage holds
     * what is still to do.
     */
    private final IAggregatedWorkPackage originalWorkPackage;

    private final IMutableAggregatedWorkPackage openWorkPackage;

    private final EligibleWorkTracker eligibleWorkTracker;

    /**
     * Per-stage lower bound on the amount a package should hold, never below 0.1; see
     * calculateStageWiseMinLoads.
     */
    private final PositivePrimitivesMap<IProcessingStage> minLoads;

    private final int upperTimeBound;

    /**
     * Start bound for every package: the later of the problem's causal release time and its lower
     * time bound.
     */
    private final int lowerTimeBound;

    private final String id;

    private final IEpisode legacyProjectEpisode;

    private final IRoadmapProblemStatistics projectStatistics;

    /**
     * Stages whose predecessor is fully worked off, mapped to the time step from which they may
     * start; such a stage may take all of its open work in one package.
     */
    private final Map<IProcessingStage, Integer> freedTimeSteps;

    ItemSchedulingState(IAggregatedWorkPackage originalWorkPackage, IMutableAggregatedWorkPackage openWorkPackage,
            EligibleWorkTracker eligibleWorkTracker, PositivePrimitivesMap<IProcessingStage> minLoads,
            int lowerTimeBound, int upperTimeBound, String id, IRoadmapProblemStatistics projectStatistics,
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

    /**
     * Subtracting first matters: the tracker then sees the reduced open work, and the check below
     * finds the done stage gone only after its last unit was removed.
     */
    public void updateProblemState(IProcessingStageWorkPackage doneWork, IIntegerInterval workInterval) {
        LOGGER.debug("update problem state");

        openWorkPackage.decrease(doneWork);
        Optional<Integer> freedTimeStep = eligibleWorkTracker.updateAndGetFreedTimeStep(doneWork, workInterval,
                openWorkPackage);

        IProcessingStage doneStage = doneWork.getProcessingStage();
        Optional<IProcessingStage> nextStage = originalWorkPackage.getNextStage(doneStage);

        // A successor is recorded only when the done stage has no open work left and the tracker
        // returned a time step; the last stage never records anything.
        if (nextStage.isPresent()) {
            Optional<MutableStageWorkPackage> remainingDoneStage = openWorkPackage.getWorkPackageForStage(doneStage);
            if (remainingDoneStage.isPresent() == false) {
                if (freedTimeStep.isPresent()) {
                    LOGGER.debug("add stage end for {}: {}", nextStage.get(), freedTimeStep.get());
                    freedTimeSteps.put(nextStage.get(), freedTimeStep.get());
                }
            }
        }
    }

    /**
     * Wraps the chosen time-bound package with the item's id, statistics and episode; stages in
     * ignoredStages are passed on to be skipped.
     */
    public Optional<PartialUnstructuredItemStageProblem> getNextStageSchedulingProblem(
            Set<IProcessingStage> ignoredStages) {

        LOGGER.debug("try create next stage problem");

        Optional<MutableTimeBoundStageWorkPackage> nextTimeBoundWorkPackage = getNextTimeBoundWorkPackage(ignoredStages);

        if (nextTimeBoundWorkPackage.isPresent() == false) {
            LOGGER.debug("no open next work package found;");
            return Optional.absent();
        }

        PartialUnstructuredItemStageProblem nextWorkPackage = new PartialUnstructuredItemStageProblem(id,
                nextTimeBoundWorkPackage.get(), projectStatistics, legacyProjectEpisode);

        LOGGER.debug("created next work package: {}", nextWorkPackage);

        return Optional.of(nextWorkPackage);
    }

    /**
     * Finds the next open stage work package within the time bounds, checking late stages first. A stage with a freed
     * time step gets all of its open work, otherwise the stage needs enough eligible work.
     * 
     * @param prohibitedStages stages to skip
     */
    private Optional<MutableTimeBoundStageWorkPackage> getNextTimeBoundWorkPackage(
            Set<IProcessingStage> prohibitedStages) {
        // get next work package within the time bounds for a concrete processing stage

        List<IProcessingStage> todoStages = openWorkPackage.getSpecifiedStages();

        // iterate todo stages in reverse order in order to consider "freed" criteria on late stages first
        for (IProcessingStage todoStage : Lists.reverse(todoStages)) {

            if (prohibitedStages.contains(todoStage)) {
                continue;
            }

            // Every specified stage of the open work is expected to have a package, because the
            // Optional is read unchecked.
            MutableStageWorkPackage openWork = openWorkPackage.getWorkPackageForStage(todoStage).get();

            // Caps the minimum at what is still open: 3 units open with a min load of 5 gives
            // minWork 3, so a nearly finished stage can still be scheduled.
            float minWork = Math.min(openWork.getAmount(), minLoads.get(todoStage));

            // A freed stage starts at its freed step but no earlier than lowerTimeBound, and may
            // take anything from minWork up to its whole open amount.
            if (freedTimeSteps.containsKey(todoStage)) {
                MutableTimeBoundStageWorkPackage nextWorkPackage = new MutableTimeBoundProcessingStageWorkPackageImpl(
                        openWork, Math.max(freedTimeSteps.get(todoStage), lowerTimeBound), upperTimeBound, minWork,
                        openWork.getAmount());

                return Optional.of(nextWorkPackage);
            } else {
                // The threshold is lowered by RmConstants.MIN_VALUE, so an eligible amount just
                // below minWork still qualifies; a stage without enough eligible work is skipped.
                Optional<EligibleEntry> eligibleEntry = eligibleWorkTracker.getTimeStepForEligible(minWork - RmConstants.MIN_VALUE,
                        todoStage);

                if (eligibleEntry.isPresent() == false) {
                    continue;
                }

                // Eligible work caps the package; because of the slack it can sit slightly below
                // minWork, so the minimum is taken as the smaller of the two and never exceeds the
                // maximum.
                float maxWork = eligibleEntry.get().getEligibleAmount();

                // the stage starts earliest when enough of its work has become eligible
                MutableTimeBoundStageWorkPackage nextWorkPackage = new MutableTimeBoundProcessingStageWorkPackageImpl(
                        openWork, Math.max(eligibleEntry.get().getTimeStep(), lowerTimeBound), upperTimeBound,
                        Math.min(maxWork, minWork), maxWork);

                return Optional.of(nextWorkPackage);
            }
        }

        // Absent when every stage not skipped is neither freed nor has enough eligible work.
        return Optional.absent();
    }

    public static ItemSchedulingState createInstance(IUnstructuredItemSchedulingProblem problem) {
        EligibleWorkTracker eligibleWorkTracker = EligibleWorkTracker.createInstance(problem);
        // The first specified stage must exist. It is freed at the raw lower bound, which the
        // package bound later raises to lowerTimeBound: a bound of 5 with a release time of 8
        // starts the first package at 8.
        Map<IProcessingStage, Integer> freedSteps = Maps.newHashMap();
        // set lower time bound for first stage
        freedSteps.put(problem.getWorkDemand().getSpecifiedStages().get(0), problem.getLowerTimeBound());

        PositivePrimitivesMap<IProcessingStage> stageToMinLoads = calculateStageWiseMinLoads(problem);

        return new ItemSchedulingState(problem.getWorkDemand(),
                MutableAggregatedWorkPackage.createInstance(problem.getWorkDemand()),
                eligibleWorkTracker, stageToMinLoads, Math.max(problem.getCausalReleaseTime(),
                        problem.getLowerTimeBound()),
                problem.getUpperTimeBound(), problem.getId(), problem.getProjectStatistics(), freedSteps,
                problem.getProjectEpisode());
    }

    /**
     * Each stage's min load is the smaller of minWorkUnitsPerTeamInWorkSlot and the best pool sum,
     * floored at 0.1. With 4 units per team and a best pool sum of 2.5 the load is 2.5, and a best
     * sum of 0 becomes 0.1.
     */
    private static PositivePrimitivesMap<IProcessingStage> calculateStageWiseMinLoads(
            IUnstructuredItemSchedulingProblem problem) {
        List<IProcessingStage> stages = problem.getWorkDemand().getSpecifiedStages();
        MutablePositivePrimitivesMap<IProcessingStage> stageWiseMinLoads = RmCollectionUtils
                .newMutablePositiveMap(stages.size());

        for (IProcessingStage stage : stages) {
            float maxPoolStageSum = getMinLoadForStage(problem, stage);

            stageWiseMinLoads
                    .put(stage, Math.max(.1f, Math.min(problem.getMinWorkUnitsPerTeamInWorkSlot(), maxPoolStageSum)));
        }

        return stageWiseMinLoads;
    }

    private static float getMinLoadForStage(IUnstructuredItemSchedulingProblem problem, IProcessingStage stage) {
        IAggregatedWorkPackage workDemand = problem.getWorkDemand();
        Set<IResourceType> neededTypes = workDemand.getWorkPackageForStage(stage).get().getResourceTypes();
        Set<IMutableResourcePool> resourcePools = problem.getMutableResourcePools();

        // Float.MIN_VALUE is the smallest positive float, not the most negative one; with no pools
        // it is returned unchanged and the 0.1 floor then replaces it.
        float maxPoolStageSum = Float.MIN_VALUE;

        for (IMutableResourcePool pool : resourcePools) {
            float poolStageSum = getMinWorkloadForPool(problem, neededTypes, pool);
            maxPoolStageSum = Math.max(maxPoolStageSum, poolStageSum);
        }

        return maxPoolStageSum;
    }

    private static float getMinWorkloadForPool(IUnstructuredItemSchedulingProblem problem,
            Set<IResourceType> neededTypes, IMutableResourcePool pool) {

        // A pool without strict work slots contributes the full per-team minimum, which then caps
        // the stage's min load at that value.
        if (!pool.isWorkSlotStrict()) {
            return problem.getMinWorkUnitsPerTeamInWorkSlot();
        }

        float poolStageSum = 0f;
        // as this is work slot strict, we want to limit the min work to what is schedulable
        MutablePositivePrimitivesMap<IMutableResource> schedulable = pool.getSchedulableWorkInTimeSlot(0);
        // Sums the schedulable work in slot 0 over resources offering at least one needed type; a
        // strict pool with no such resource gives 0.
        for (IMutableResource resource : schedulable.keySet()) {
            Set<IResourceType> availableTypes = resource.getResourceTypes();
            SetView<IResourceType> intersection = Sets.intersection(neededTypes, availableTypes);

            if (intersection.isEmpty()) {
                continue;
            }

            poolStageSum += schedulable.get(resource);
        }

        return poolStageSum;
    }
}
