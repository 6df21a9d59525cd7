/*
 * Builds an item schedule stage by stage, trying every resource pool on each stage problem and
 * committing the best result. ItemSchedulingState hands out the stage problems one at a time. For
 * each problem, the pools are tried in sorted order and isFirstScheduleSuperiorToSecond picks the
 * winner. The winner's assignments are booked into its pool's group, and its work for that stage
 * is fed back into the state before the next problem is requested. If no pool yields a schedule,
 * or the state runs out of problems before the item is finished, an ItemNotSchedulableException
 * carries whatever partial schedule can be assembled.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.IUnstructuredStageSolver;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.UnstructuredStageScheduler;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.state.ItemSchedulingState;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.solution.ITemporarlyActive;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.util.RmSortableUtils;
import com.alnono.util.RmUtils;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.javasimon.SimonManager;
import org.javasimon.Split;
import org.javasimon.Stopwatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Enforces schedules by choosing, for every needed stage, the best schedule over all resource pools:
 * schedules covering the minimum work load are preferred, then the earliest end.<br>
 * 
 * Fails if no pool can schedule a stage or the item cannot be finished.
 * 
 */
@Immutable
public class EnforcedUnstructuredScheduler implements IEnforcedUnstructuredItemScheduler {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnforcedUnstructuredScheduler.class);
    /**
     * Created once in the constructor and reused for every call to scheduleEnforced.
     */
    private final IUnstructuredStageSolver unstructuredStageSolver;

    public EnforcedUnstructuredScheduler() {
        unstructuredStageSolver = new UnstructuredStageScheduler();
    }

    @Override
    public IUnstructuredItemSchedule scheduleEnforced(IUnstructuredItemSchedulingProblem problem) throws ItemNotSchedulableException,
            InterruptedException {

        Stopwatch stopwatch = SimonManager.getStopwatch("calculation.epic");

        // The split is stopped in the finally block, so time is recorded for thrown exceptions as
        // well as for returns.
        Split split = stopwatch.start();
        // A copy of the demanded stages, used only to assemble the partial schedule handed to
        // ItemNotSchedulableException.
        final Set<IProcessingStage> neededStages = Sets.newHashSet(problem.getProcessingItem().getWorkDemand()
                .getSpecifiedStages());

        try {
            // create scheduling state
            ItemSchedulingState problemState = ItemSchedulingState.createInstance(problem, 10000);

            // prepare pool runs
            final Set<IMutableResourcePool> resourcePools = problem.getMutableResourcePools();
            // Pools are tried in the sorted order. A later pool replaces the current best only if
            // it is strictly superior, so on a tie the earlier pool keeps the stage.
            final List<IMutableResourcePool> pools = RmSortableUtils.sort(resourcePools);

            Set<IUnstructuredItemSchedule> partialSchedules = Sets.newHashSet();
            PartialUnstructuredItemStageProblem nextStageProblem;

            Set<IProcessingStage> empty = Sets.newHashSet();
            // The same empty set is passed on every request. The cast requires the state to return
            // PartialUnstructuredItemStageProblem instances, and any other class would throw
            // ClassCastException.
            while ((nextStageProblem = (PartialUnstructuredItemStageProblem) problemState.getNextStageSchedulingProblem(empty).orNull()) != null) {

                IUnstructuredItemSchedule bestFit = null;
                IMutableResourcePool bestPool = null;
                for (final IMutableResourcePool pool : pools) {
                    // The current best schedule, or null on the first pool, is handed to the
                    // solver together with the stage problem.
                    Optional<IUnstructuredItemSchedule> schedule = unstructuredStageSolver.trySolveNextStageProblemForGroup(
                            nextStageProblem, pool, bestFit);
                    // An absent result becomes null here, and null never beats the current best.
                    if (isFirstScheduleSuperiorToSecond(nextStageProblem, schedule.orNull(), bestFit)) {
                        bestFit = schedule.get();
                        bestPool = pool;
                    }
                }

                // If no pool can schedule the current stage, the item stops here instead of
                // skipping the stage.
                if (bestFit == null) {
                    Optional<IUnstructuredItemSchedule> schedule = UnstructuredItemSchedule.tryCreateFromPartialSchedules(neededStages,
                                                                                                                          partialSchedules,
                                                                                                                          false,
                                                                                                                          problem.getCausalReleaseTime());
                    throw new ItemNotSchedulableException(problem.getId(), schedule.orNull());

                } else {
                    partialSchedules.add(bestFit);
                    // Booking into the group happens before the next stage problem is requested,
                    // so pool trials for later stages see this capacity as used.
                    bestPool.getMutableResourceGroup().schedule(bestFit.getWorkAssignments());
                    // Optional.get throws IllegalStateException if the winning schedule's
                    // aggregated package has no entry for this stage.
                    IProcessingStageWorkPackage doneWork = bestFit.getAggregatedWorkPackage()
                            .getWorkPackageForStage(nextStageProblem.getProcessingStage()).get();
                    ITemporarlyActive workInterval = bestFit;
                    problemState.updateProblemState(doneWork, workInterval);
                }

            }
            // The loop also ends when the state offers no further problem, which does not by
            // itself mean that all work is done.
            if (!problemState.isItemFinished()) {
                Optional<IUnstructuredItemSchedule> schedule = UnstructuredItemSchedule.tryCreateFromPartialSchedules(neededStages,
                                                                                                                      partialSchedules,
                                                                                                                      false,
                                                                                                                      problem.getCausalReleaseTime());
                throw new ItemNotSchedulableException(problem.getId(), schedule.orNull());
            }
            IUnstructuredItemSchedule schedule = UnstructuredItemSchedule.createDoneFromPartialSchedules(Sets.newHashSet(), partialSchedules,
                                                                                                        problem.getCausalReleaseTime());
            LOGGER.debug("return schedule: {}", schedule);
            return schedule;

        } finally {
            split.stop();
        }
    }

    /**
     * Ranks two candidates: null never wins, anything beats a null best, meeting the minimum work
     * load beats falling short, and otherwise the earlier end wins. For example, with a minimum of
     * 10, a candidate summing 12 and ending at 20 beats a best summing 8 and ending at 15. A
     * candidate summing 12 and ending at 20 loses to a best summing 11 and ending at 15.
     */
    private boolean isFirstScheduleSuperiorToSecond(PartialUnstructuredItemStageProblem nextStageProblem,
                                                    IUnstructuredItemSchedule schedule, IUnstructuredItemSchedule bestIterationSchedule) {

        if (schedule == null)
            return false;

        if (bestIterationSchedule == null)
            return true;

        double minimumWorkLoad = nextStageProblem.getMinimumWorkLoad();

        // Compares total scheduled work: the sum of positive amounts over all resource types in
        // each schedule's aggregated package.
        double scheduleSum = RmUtils.sum(schedule.getAggregatedWorkPackage().getPositiveTypeAmounts().values());
        double bestIterationScheduleSum = RmUtils.sum(bestIterationSchedule.getAggregatedWorkPackage().getPositiveTypeAmounts().values());

        // fullWork > incomplete work
        if (scheduleSum < minimumWorkLoad && bestIterationScheduleSum >= minimumWorkLoad)
            return false;
        if (bestIterationScheduleSum < minimumWorkLoad && scheduleSum >= minimumWorkLoad)
            return true;

        // earlier is better than later
        return (schedule.getEnd() < bestIterationSchedule.getEnd());
    }

}
