/*
 * Schedules one unstructured stage of an item on a single resource group. It first checks for
 * cancellation, then picks a time bound from the best schedule found so far or from the problem.
 * It delegates to the single-slot creator when the pool's work slots are strict and to the
 * multi-slot creator otherwise. A found assignment is wrapped in a partial item schedule keyed by
 * the pool's resource group and starting at the problem's release time.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.google.common.base.Optional;
import com.alnono.calculation.CancellationState;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IPartialUnstructuredItemStageProblem;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.UnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A scheduler that tries to create an assignment for a given default unstructured stage problem.
 *
 */
public class UnstructuredStageScheduler implements IUnstructuredStageSolver {

    private final static Logger LOGGER = LoggerFactory.getLogger(UnstructuredStageScheduler.class);

    private final SingleSlotAssignmentCreator singleSlotAssignmentCreator;
    private final MultiSlotAssignmentCreator multiSlotAssignmentCreator;
    private final CancellationState cancellationState;

    /**
     * Lets the two assignment creators be supplied directly; the public constructor passes new
     * instances.
     */
    UnstructuredStageScheduler(SingleSlotAssignmentCreator singleSlotAssignmentCreator,
            MultiSlotAssignmentCreator multiSlotAssignmentCreator, CancellationState cancellationState) {

        this.singleSlotAssignmentCreator = singleSlotAssignmentCreator;
        this.multiSlotAssignmentCreator = multiSlotAssignmentCreator;
        this.cancellationState = cancellationState;
    }

    public UnstructuredStageScheduler(CancellationState cancellationState) {
        this(new SingleSlotAssignmentCreator(), new MultiSlotAssignmentCreator(), cancellationState);
    }

    @Override
    public Optional<IUnstructuredItemSchedule> trySolveNextStageProblemForGroup(IPartialUnstructuredItemStageProblem stageProblem,
            IMutableResourcePool resourcePool, IUnstructuredItemSchedule bestSoFar) throws InterruptedException {
        LOGGER.debug("try create schedule for problem {} and resources: {}", stageProblem, resourcePool);
        // A cancelled calculation stops before the next LP is built.
        if (cancellationState.isCancelled()) {
            // Cancellation surfaces as the checked InterruptedException that the whole solve path
            // already declares.
            throw new InterruptedException();
        }

        // Bounding by the end of the best schedule so far means only slots ending no later than it
        // are searched.
        int upperTimeBound = getUpperTimeBound(bestSoFar, stageProblem);

        Optional<ISingleResourceGroupAssignment> assignment = tryCreateAssignment(stageProblem, resourcePool, upperTimeBound);
        if (!assignment.isPresent()) {
            LOGGER.debug("did not find an assignment with time bound: {}", upperTimeBound);
            // Absent here means no slot sequence within the bound gave a solvable LP.
            return Optional.absent();
        }

        String id = stageProblem.getId();
        int releaseTime = stageProblem.getLowerTimeBound();
        Map<IResourceGroup, ISingleResourceGroupAssignment> assignments = Maps.newHashMap();
        // The map holds exactly one entry, for the pool's own group.
        assignments.put(resourcePool.getMutableResourceGroup(), assignment.get());

        Optional<IUnstructuredItemSchedule> schedule = UnstructuredItemSchedule.tryCreatePartialInstance(id, assignments,
                releaseTime);

        LOGGER.debug("created schedule: {}", schedule);
        return schedule;
    }

    private int getUpperTimeBound(IUnstructuredItemSchedule bestSoFar, IPartialUnstructuredItemStageProblem stageProblem) {
        // Without a previous schedule, the problem's own upper bound applies.
        if (bestSoFar == null) { return stageProblem.getUpperTimeBound(); }

        return bestSoFar.getEnd();
    }

    private Optional<ISingleResourceGroupAssignment> tryCreateAssignment(IPartialUnstructuredItemStageProblem stageProblem,
            IMutableResourcePool resourcePool, int timeBound) throws InterruptedException {

        // Strict pools try each slot alone; others let the LP spread work over all slots gathered
        // so far.
        if (resourcePool.isWorkSlotStrict()) { return singleSlotAssignmentCreator.tryCreateAssignment(stageProblem, resourcePool,
                timeBound); }

        return multiSlotAssignmentCreator.tryCreateAssignment(stageProblem, resourcePool, timeBound);
    }
}
