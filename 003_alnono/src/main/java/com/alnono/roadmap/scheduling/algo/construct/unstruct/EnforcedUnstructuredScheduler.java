/*
 * Builds a complete schedule for one item, one processing stage at a time. An ItemSchedulingState
 * hands out the next stage problem, and the stage solver tries it against every resource pool in
 * sorted order. The best result is booked on that pool's resource group and fed back into the
 * state. Partial schedules collect in a set until the state has no further problem, then they are
 * merged into the final schedule. If a stage fits no pool, or the state is unfinished when the
 * loop stops, the merged partial result is attached to a thrown exception.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.calculation.CancellationState;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.common.ItemNotSchedulableException;
import com.alnono.roadmap.scheduling.algo.construct.common.ReachedPlanningHorizonException;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.IUnstructuredStageSolver;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.UnstructuredStageScheduler;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.util.RmSortableUtils;

import java.util.List;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.javasimon.SimonManager;
import org.javasimon.Split;
import org.javasimon.Stopwatch;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Searches for feasible solutions, scheduling the item stage by stage.
 */
@Immutable
public class EnforcedUnstructuredScheduler implements EnforcedUnstructuredItemScheduler {

	private static final Logger LOGGER = LoggerFactory.getLogger(EnforcedUnstructuredScheduler.class);

	/**
	 * Built once in the constructor from the cancellation state and reused for every stage and
	 * pool in every call.
	 */
	private final IUnstructuredStageSolver unstructuredStageSolver;

	public EnforcedUnstructuredScheduler(CancellationState cancellationState) {
		unstructuredStageSolver = new UnstructuredStageScheduler(cancellationState);
	}

	@Override
	public IUnstructuredItemSchedule schedule(IUnstructuredItemSchedulingProblem problem)
			throws ItemNotSchedulableException, InterruptedException, ReachedPlanningHorizonException {
		Stopwatch stopwatch = SimonManager.getStopwatch("calculation.epic");
		// The split is stopped in the finally block, so the time is recorded even when an
		// exception leaves the method.
		Split split = stopwatch.start();

		// The stages named by the item's demand; they are used only to assemble the partial
		// schedule attached to an exception.
		Set<IProcessingStage> neededStages = Sets.newHashSet(problem.getProcessingItem().getWorkDemand()
				.getSpecifiedStages());
		try {
			ItemSchedulingState problemState = ItemSchedulingState.createInstance(problem);
			Set<IMutableResourcePool> resourcePools = problem.getMutableResourcePools();
			// The pools are sorted so the search order is fixed; on a tie the comparison keeps the
			// earlier pool.
			List<IMutableResourcePool> pools = RmSortableUtils.sort(resourcePools);
			Set<IUnstructuredItemSchedule> partialSchedules = Sets.newHashSet();
			Set<IProcessingStage> empty = Sets.newHashSet();

			PartialUnstructuredItemStageProblem nextStageProblem;
			// The loop ends when no further stage problem is present.
			while ((nextStageProblem = problemState.getNextStageSchedulingProblem(empty).orNull()) != null) {
				IUnstructuredItemSchedule bestFit = null;

				IMutableResourcePool bestPool = null;
				for (IMutableResourcePool pool : pools) {
					Optional<IUnstructuredItemSchedule> schedule = unstructuredStageSolver
							.trySolveNextStageProblemForGroup(nextStageProblem, pool, bestFit);

					// A null candidate is never superior, so the get() below cannot fail on an
					// absent result.
					if (isFirstScheduleSuperiorToSecond(nextStageProblem, schedule.orNull(), bestFit)) {
						bestFit = schedule.get();
						bestPool = pool;
					}
				}

				// No pool produced any schedule for this stage, so the item stops here with what
				// has been built so far.
				if (bestFit == null) {
					Optional<IUnstructuredItemSchedule> schedule = UnstructuredItemSchedule
							.tryCreateFromPartialSchedules(neededStages, partialSchedules, false);
					// Running into the planning horizon is reported apart from other failures.
					if (problem.isUpperTimeBoundPlanningHorizon()) {
						throw new ReachedPlanningHorizonException(problem.getId(), schedule.orNull());
					}
					throw new ItemNotSchedulableException(problem.getId(), schedule.orNull());
				}
				else {
					partialSchedules.add(bestFit);
					// Capacity is booked before the state is updated, so the next stage's search
					// sees the resources this stage already consumed.
					bestPool.getMutableResourceGroup().schedule(bestFit.getWorkAssignments());
					// This assumes the chosen schedule contains a work package for the stage that
					// was just solved.
					IProcessingStageWorkPackage doneWork = bestFit.getAggregatedWorkPackage()
							.getWorkPackageForStage(nextStageProblem.getProcessingStage()).get();
					problemState.updateProblemState(doneWork, bestFit);
				}
			}
			// The loop can also end because the state offers no more problems while demand is
			// still open.
			if (!problemState.isItemFinished()) {
				Optional<IUnstructuredItemSchedule> schedule = UnstructuredItemSchedule
						.tryCreateFromPartialSchedules(neededStages, partialSchedules, false);
				throw new ItemNotSchedulableException(problem.getId(), schedule.orNull());
			}
			else {
				IUnstructuredItemSchedule schedule = UnstructuredItemSchedule.createDoneFromPartialSchedules(
						Sets.<IProcessingStage> newHashSet(), partialSchedules);
				LOGGER.debug("return schedule: {}", schedule);
				return schedule;
			}
		}
		finally {
			split.stop();
		}
	}

	/**
	 * Meeting the minimum workload wins first, then the earlier end wins. For example, with a
	 * minimum of 10, a candidate with sum 12 ending at 50 beats a best with sum 8 ending at 30. If
	 * both sums meet the minimum, or both miss it, the earlier end wins, and an equal end keeps
	 * the current best.
	 */
	private boolean isFirstScheduleSuperiorToSecond(PartialUnstructuredItemStageProblem nextStageProblem,
			IUnstructuredItemSchedule schedule, IUnstructuredItemSchedule bestIterationSchedule) {
		if (schedule == null) {
			return false;
		}
		if (bestIterationSchedule == null) {
			return true;
		}

		double minimumWorkLoad = nextStageProblem.getMinimumWorkLoad();
		double scheduleSum = schedule.getAggregatedWorkPackage().getPositiveTypeAmounts().getValueSum();
		double bestIterationScheduleSum = bestIterationSchedule.getAggregatedWorkPackage().getPositiveTypeAmounts()
				.getValueSum();

		// prefer results that fulfill the minimum bound
		if (scheduleSum < minimumWorkLoad && bestIterationScheduleSum >= minimumWorkLoad) {
			return false;
		}
		if (bestIterationScheduleSum < minimumWorkLoad && scheduleSum >= minimumWorkLoad) {
			return true;
		}

		return schedule.getEnd() < bestIterationSchedule.getEnd();
	}

}
