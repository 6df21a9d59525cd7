/*
 * Searches for a resource group assignment for one stage problem by walking work slots forward
 * from the problem's release time. At each step the subclass's getNextSlots gives the slot list to
 * try, and that slot's schedulable work is added to a running per-resource sum. An LP is then
 * built from the stage problem and that work, solved, and any solution point is turned into work
 * assignments over the listed slots. The first assignment found is returned, and the walk ends
 * when getNextSlots returns null.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IPartialUnstructuredItemStageProblem;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.apache.ApacheUnstructuredStageSolver;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.IUnstructuredStageLpProblem;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.IUnstructuredStageLpProblemCreator;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.UnstructuredStageLpProblemCreator;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class that tries to create a resource group assignment for a stage problem by solving LP problems over a
 * growing sequence of work slots. Subclasses decide which work slots are considered in each step.
 * 
 */
abstract class AbstractSlotAssignmentCreator {

    private final static Logger LOGGER = LoggerFactory.getLogger(AbstractSlotAssignmentCreator.class);

    /**
     * Each instance builds its own LP creator, solver and converter; none of them is injected.
     */
    private final LpSolutionToAssignmentCreator assignmentCreator;
    private final IUnstructuredStageLpProblemCreator unstructuredStageLpProblemCreator;
    private final IUnstructuredStageLpProblemSolver unstructuredStageLpSolver;

    public AbstractSlotAssignmentCreator() {
        this.assignmentCreator = new LpSolutionToAssignmentCreator();
        this.unstructuredStageLpProblemCreator = new UnstructuredStageLpProblemCreator();
        this.unstructuredStageLpSolver = new ApacheUnstructuredStageSolver();
    }

    public Optional<ISingleResourceGroupAssignment> tryCreateAssignment(IPartialUnstructuredItemStageProblem stageProblem,
            IMutableResourcePool resourcePool, int upperTimeBound) throws InterruptedException {

        // the first possible slot has to be strictly limited by the given release time
        int releaseTime = stageProblem.getLowerTimeBound();
        IWorkSlot nextSlot = resourcePool.getNextValidWorkSlotForReleaseTime(releaseTime);

        // Running total of schedulable work per resource over every slot visited so far, including
        // slots the subclass did not keep in its list.
        MutablePositivePrimitivesMap<IMutableResource> availableWorkSum = RmCollectionUtils.newMutablePositiveMap(resourcePool
                .getMutableResources().size());
        List<IWorkSlot> slots = Lists.newArrayList();

        IWorkSlot testSlot = resourcePool.getEarliestConstantSlotWithoutAssignment(nextSlot.getIndex());
        boolean tested = false;

        // getNextSlots receives the slot not yet processed, and nextSlot moves on only after the
        // call, so a null result stops the walk before that slot's work is counted.
        while ((slots = getNextSlots(nextSlot, upperTimeBound, slots)) != null) {
            PositivePrimitivesMap<IMutableResource> newAvailableWork = resourcePool.getSchedulableWorkInTimeSlot(nextSlot
                    .getIndex());
            nextSlot = resourcePool.getNextWorkSlot(nextSlot);

            // Example: slots with work 4, 0 and 3 for one resource give sums 4, 4 and 7.
            availableWorkSum.add(newAvailableWork);

            // on the first step only: if the following slot starts after the earliest constant slot and the newly
            // available work cannot finish the item, the result of this single attempt is returned
            if (!tested && testSlot.getEnd() < nextSlot.getStart()
                    && !resourcePool.isFinishableWithoutTimeLimit(stageProblem.getPositiveTypeAmounts(), newAvailableWork)) {
                Optional<IUnstructuredStageLpProblem> problem = tryCreateProblem(stageProblem, availableWorkSum, slots, newAvailableWork);
                return trySolve(problem.orNull(), slots, resourcePool);
            }
            // Set after the first pass whether or not the check ran, so the early return can only
            // happen for the first slot.
            tested = true;

            // A slot with no schedulable work leaves the sum as it was, so no LP is built or
            // solved for it.
            if (newAvailableWork.isEmpty()) {
                continue;
            }

            Optional<IUnstructuredStageLpProblem> problem = tryCreateProblem(stageProblem, availableWorkSum, slots, newAvailableWork);
            Optional<ISingleResourceGroupAssignment> assignment = trySolve(problem.orNull(), slots, resourcePool);
            if (assignment.isPresent()) {
                LOGGER.debug("found assignment: {}", assignment.get());
                return assignment;
            }
        }

        LOGGER.debug("could not find assignment");
        return Optional.absent();
    }

    /**
     * Returns the slots to build the next attempt over, or null to stop; it gets the current slot,
     * the time bound and the list returned on the previous step.
     */
    abstract List<IWorkSlot> getNextSlots(IWorkSlot nextSlot, int timeBound, List<IWorkSlot> slots);

    /**
     * Yields absent when no problem could be built or the solver finds no point; otherwise the
     * converter spreads the point over the given slots for the pool's resource group.
     */
    private Optional<ISingleResourceGroupAssignment> trySolve(@Nullable IUnstructuredStageLpProblem problem, List<IWorkSlot> slots,
            IMutableResourcePool resourcePool) throws InterruptedException {
        if (problem != null) {
            Optional<double[]> lpSolution = unstructuredStageLpSolver.trySolve(problem);
            if (lpSolution.isPresent()) {
                return assignmentCreator.tryCreateAssignment(lpSolution.get(), problem, slots, resourcePool
                        .getMutableResourceGroup().getDefinition());
            }
        }
        return Optional.absent();
    }

    private Optional<IUnstructuredStageLpProblem> tryCreateProblem(IPartialUnstructuredItemStageProblem stageProblem,
            PositivePrimitivesMap<IMutableResource> availableWorkSum, List<IWorkSlot> slots,
            PositivePrimitivesMap<IMutableResource> newAvailableWork) {
        // With a single slot only that slot's work counts, which keeps the ever-growing running
        // sum out of single-slot attempts; with more slots the whole sum is offered to the LP.
        if (slots.size() == 1) {
            return unstructuredStageLpProblemCreator.tryCreateInstance(stageProblem, newAvailableWork);
        }
        return unstructuredStageLpProblemCreator.tryCreateInstance(stageProblem, availableWorkSum);
    }

}
