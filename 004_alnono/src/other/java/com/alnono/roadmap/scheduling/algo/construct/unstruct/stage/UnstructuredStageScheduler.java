/*
 * Solves one stage of an unstructured item for a single resource pool. It picks a time bound, then
 * hands the slot search to the single-slot creator when the pool is work-slot strict and to the
 * multi-slot creator otherwise. Any assignment found is wrapped into a partial schedule starting
 * at the stage's release time.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.calculation.CancellationState;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IPartialUnstructuredItemStageProblem;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.UnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.util.LogUtil;

import java.util.Map;

public class UnstructuredStageScheduler implements IUnstructuredStageSolver {

	private static final Log LOGGER = Log.with(UnstructuredStageScheduler.class);

	private final SingleSlotAssignmentCreator singleSlotAssignmentCreator;

	private final MultiSlotAssignmentCreator multiSlotAssignmentCreator;

	/**
	 * Package-private constructor that takes the two creators directly; the public one builds both
	 * with the same cancellation state.
	 */
	UnstructuredStageScheduler(SingleSlotAssignmentCreator singleSlotAssignmentCreator, MultiSlotAssignmentCreator multiSlotAssignmentCreator) {
		this.singleSlotAssignmentCreator = singleSlotAssignmentCreator;
		this.multiSlotAssignmentCreator = multiSlotAssignmentCreator;
	}

    public UnstructuredStageScheduler(CancellationState cancellationState) {
        this(new SingleSlotAssignmentCreator(cancellationState), new MultiSlotAssignmentCreator(cancellationState));
    }

    @Override
	public Optional<IUnstructuredItemSchedule> trySolveNextStageProblemForGroup(IPartialUnstructuredItemStageProblem stageProblem,
			IMutableResourcePool resourcePool, IUnstructuredItemSchedule bestSoFar) throws InterruptedException {
		LogUtil.debug(LOGGER, "try create schedule for problem %s and resources: %s", stageProblem, resourcePool);

		// Bounding by the best schedule's end means only assignments whose slots end no later than
		// it can be found.
		int upperTimeBound = getUpperTimeBound(bestSoFar, stageProblem);
		Optional<ISingleResourceGroupAssignment> assignment = tryCreateAssignment(stageProblem, resourcePool, upperTimeBound);

		if (!assignment.isPresent()) {
			LogUtil.debug(LOGGER, "did not find an assignment with time bound: %s", upperTimeBound);
			return Optional.absent();
		}

		String id = stageProblem.getId();
		int releaseTime = stageProblem.getLowerTimeBound();
		Map<IResourceGroup, ISingleResourceGroupAssignment> assignments = Maps.newHashMap();
		// The map holds just the pool's resource group, so the schedule covers one group.
		assignments.put(resourcePool.getMutableResourceGroup(), assignment.get());

		// Creation can still fail, in which case absent is returned after logging.
		Optional<IUnstructuredItemSchedule> schedule = UnstructuredItemSchedule.tryCreatePartialInstance(id, assignments, releaseTime);

		LogUtil.debug(LOGGER, "created schedule: %s", schedule);
		return schedule;
	}

	/**
	 * Without a best-so-far schedule the stage's own upper bound applies; a best schedule ending
	 * at 40 caps the search at 40 even if the stage allows 60.
	 */
	private int getUpperTimeBound(IUnstructuredItemSchedule bestSoFar, IPartialUnstructuredItemStageProblem stageProblem) {
		if (bestSoFar == null) {
			return stageProblem.getUpperTimeBound();
		}

		return bestSoFar.getEnd();
	}

	private Optional<ISingleResourceGroupAssignment> tryCreateAssignment(IPartialUnstructuredItemStageProblem stageProblem,
			IMutableResourcePool resourcePool, int timeBound) throws InterruptedException {
		// Strict pools are searched one slot at a time, others over accumulating slots.
		if (resourcePool.isWorkSlotStrict()) {
			return singleSlotAssignmentCreator.tryCreateAssignment(stageProblem, resourcePool, timeBound);
		}

		return multiSlotAssignmentCreator.tryCreateAssignment(stageProblem, resourcePool, timeBound);
	}

}
