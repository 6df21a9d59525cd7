/*
 * Schedules one item stage by stage across several resource pools, trying every pool for each
 * stage problem and keeping the schedule that ends earliest. An ItemSchedulingState hands out the
 * next stage problem, skipping stages that have failed since the last success. A winning partial
 * schedule is booked into its pool's resource group before the state is updated. If some specified
 * stage never succeeds, every booked partial schedule is unscheduled and the result is absent, or
 * a ReachedPlanningHorizonException when the problem's upper time bound is the planning horizon.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.calculation.CancellationState;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.common.ReachedPlanningHorizonException;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.IUnstructuredStageSolver;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.UnstructuredStageScheduler;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.util.LogUtil;
import com.alnono.util.RmIdentifiableUtils;
import com.alnono.util.RmSortableUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.javasimon.SimonManager;
import org.javasimon.Split;
import org.javasimon.Stopwatch;

@Immutable
public class OptionalUnstructuredScheduler implements OptionalUnstructuredItemScheduler
{

    private static final Log LOGGER = Log.with(OptionalUnstructuredScheduler.class);

    private final IUnstructuredStageSolver unstructuredStageSolver;

    /**
     * Takes the stage solver directly; the public constructor builds an UnstructuredStageScheduler
     * from the cancellation state.
     */
    OptionalUnstructuredScheduler(IUnstructuredStageSolver unstructuredStageSolver)
    {
        this.unstructuredStageSolver = unstructuredStageSolver;
    }

    public OptionalUnstructuredScheduler(CancellationState cancellationState)
    {
        this(new UnstructuredStageScheduler(cancellationState));
    }

    /**
     * Wrapper from unstructured stage scheduler over multiple resource pools.
     */
    @Override
    public Optional<IUnstructuredItemSchedule> trySchedule(IUnstructuredItemSchedulingProblem problem) throws InterruptedException,
            ReachedPlanningHorizonException
    {
        Stopwatch stopwatch = SimonManager.getStopwatch("calculation.epic");
        // The split is stopped in the finally block, so the time is recorded even when an
        // exception leaves the method.
        Split split = stopwatch.start();
        try {
            LogUtil.debug(LOGGER, "schedule problem: %s", problem);
            ItemSchedulingState problemState = ItemSchedulingState.createInstance(problem);
            // Only a strictly earlier end replaces the best fit, so when ends are equal the pool
            // that comes earlier in this sorted order wins.
            List<IMutableResourcePool> pools = RmSortableUtils.sort(problem.getMutableResourcePools());

            Set<IUnstructuredItemSchedule> partialSchedules = Sets.newHashSet();
            Set<IProcessingStage> failedForStages = Sets.newHashSet();
            Set<IProcessingStage> stagesWorkedOn = Sets.newHashSet();
            PartialUnstructuredItemStageProblem nextStageProblem;
            while ((nextStageProblem = problemState.getNextStageSchedulingProblem(failedForStages).orNull()) != null) {
                IUnstructuredItemSchedule bestFit = null;
                IMutableResourcePool bestPool = null;
                for (IMutableResourcePool pool : pools) {
                    // The current best fit, null for the first pool, is handed to the solver along
                    // with the pool.
                    Optional<IUnstructuredItemSchedule> schedule = unstructuredStageSolver.trySolveNextStageProblemForGroup(
                            nextStageProblem, pool, bestFit);
                    if (isFirstScheduleSuperiorToSecond(schedule.orNull(), bestFit)) {
                        bestFit = schedule.get();
                        bestPool = pool;
                    }
                }

                IProcessingStage stage = nextStageProblem.getProcessingStage();
                if (bestFit != null) {
                    stagesWorkedOn.add(stage);
                    partialSchedules.add(bestFit);

                    // Booked immediately into the winning pool's group; the rollback below finds
                    // this same pool again by id.
                    bestPool.getMutableResourceGroup().schedule(bestFit.getWorkAssignments());

                    IAggregatedWorkPackage bestFitWorkPackage = bestFit.getAggregatedWorkPackage();
                    IProcessingStageWorkPackage doneWork = bestFitWorkPackage.getWorkPackageForStage(stage).get();

                    problemState.updateProblemState(doneWork, bestFit);
                    // A success changes the state, so stages that failed before are offered again.
                    // For example, if B failed and A then succeeds, B is tried once more.
                    failedForStages.clear();
                }
                else {
                    failedForStages.add(stage);
                    // Stops when every specified stage has failed since the last success, for
                    // example stages {A, B} with both failing.
                    if (failedForStages.containsAll(problem.getWorkDemand().getSpecifiedStages())) {
                        break;
                    }
                }
            }

            // Every stage needs at least one successful partial schedule; otherwise the item is
            // unfinished and its bookings are undone.
            if (!stagesWorkedOn.containsAll(problem.getWorkDemand().getSpecifiedStages())) {

                // roll back the partial schedules of the unfinished item
                Set<IMutableResourcePool> mutableResourcePools = problem.getMutableResourcePools();
                Map<String, IMutableResourcePool> idMap = RmIdentifiableUtils.createIdMap(mutableResourcePools);
                for (IUnstructuredItemSchedule schedule : partialSchedules) {
                    // Finds the pool by the id of the schedule's first involved resource group,
                    // which assumes that id matches the pool the schedule was booked into.
                    String id = schedule.getInvolvedResourceGroups().iterator().next().getId();
                    IMutableResourcePool pool = idMap.get(id);
                    pool.getMutableResourceGroup().unschedule(schedule.getWorkAssignments());
                }
                return handleReturn(Optional.absent(), problem);
            }

            // Even with all stages worked on, the combined schedule may be absent, and
            // handleReturn treats that the same as a failure.
            Optional<IUnstructuredItemSchedule> schedule = UnstructuredItemSchedule.tryCreateFromPartialSchedules(
                    Sets.newHashSet(problem.getProcessingItem().getWorkDemand().getSpecifiedStages()), partialSchedules, problemState.isItemFinished());

            LogUtil.debug(LOGGER, "created schedule: %s", schedule);
            return handleReturn(schedule, problem);
        }
        finally {
            split.stop();
        }
    }

    private Optional<IUnstructuredItemSchedule> handleReturn(Optional<IUnstructuredItemSchedule> schedule, IUnstructuredItemSchedulingProblem problem)
            throws ReachedPlanningHorizonException
    {
        // An absent result throws only when the problem is bounded by the planning horizon;
        // otherwise absent is returned.
        if (!schedule.isPresent() && problem.isUpperTimeBoundPlanningHorizon()) {
            throw new ReachedPlanningHorizonException(problem.getId());
        }

        return schedule;
    }

    /**
     * A schedule is superior if it ends earlier.
     */
    private boolean isFirstScheduleSuperiorToSecond(IUnstructuredItemSchedule schedule, IUnstructuredItemSchedule bestIterationSchedule)
    {
        // A missing schedule never wins, and any schedule beats a missing best fit. Ends of 12
        // against 15 make the first superior; equal ends do not.
        if (schedule == null) {
            return false;
        }

        if (bestIterationSchedule == null) {
            return true;
        }

        return (schedule.getEnd() < bestIterationSchedule.getEnd());
    }

}
