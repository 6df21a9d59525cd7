/*
 * Searches work slots forward from a stage's release time for an assignment of its work to one
 * resource pool, by building and solving a linear program over schedulable work.
 * tryCreateAssignment drives the loop, the subclass's getNextSlots picks which slots each LP
 * covers or ends the search, tryCreateProblem picks the work bound, and trySolve runs the solver
 * and converts its solution.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.alnono.calculation.CancellationState;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IPartialUnstructuredItemStageProblem;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.apache.ApacheUnstructuredStageSolver;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.IUnstructuredStageLpProblem;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.IUnstructuredStageLpProblemCreator;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.UnstructuredStageLpProblemCreator;
import com.alnono.roadmap.scheduling.data.group.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.util.LogUtil;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;

import javax.annotation.Nullable;

abstract class AbstractSlotAssignmentCreator {

	private static final Log LOGGER = Log.with(AbstractSlotAssignmentCreator.class);

	private final LpSolutionToAssignmentCreator assignmentCreator;

	private final IUnstructuredStageLpProblemCreator unstructuredStageLpProblemCreator;

	private final IUnstructuredStageLpProblemSolver unstructuredStageLpSolver;

	/**
	 * Each instance builds its own converter, problem creator and LP solver; only the solver
	 * receives the cancellation state.
	 */
	AbstractSlotAssignmentCreator(CancellationState cancellationState) {
		assignmentCreator = new LpSolutionToAssignmentCreator();
		unstructuredStageLpProblemCreator = new UnstructuredStageLpProblemCreator();
		unstructuredStageLpSolver = new ApacheUnstructuredStageSolver(cancellationState);
	}

	/**
	 * Returns the first assignment found, or absent when getNextSlots ends the search at
	 * upperTimeBound.
	 */
	public Optional<ISingleResourceGroupAssignment> tryCreateAssignment(IPartialUnstructuredItemStageProblem stageProblem, IMutableResourcePool resourcePool,
			int upperTimeBound) throws InterruptedException {
		int releaseTime = stageProblem.getLowerTimeBound();
		IWorkSlot nextSlot = resourcePool.getNextValidWorkSlotForReleaseTime(releaseTime);

		// Running per-resource total of work over every visited slot, empty ones included; it is
		// read only when more than one slot is modelled.
		MutablePositivePrimitivesMap<IMutableResource> availableWorkSum =
				RmCollectionUtils.newMutablePositiveMap(resourcePool.getMutableResources().size());

		List<IWorkSlot> slots = Lists.newArrayList();

		// Only its end is used, by the first-iteration shortcut.
		IWorkSlot testSlot = resourcePool.getEarliestConstantSlotWithoutAssignment(nextSlot.getIndex());
		boolean tested = false;
		while ((slots = getNextSlots(nextSlot, upperTimeBound, slots)) != null) {
			PositivePrimitivesMap<IMutableResource> newAvailableWork = resourcePool.getSchedulableWorkInTimeSlot(nextSlot.getIndex());
			// Advancing before the shortcut test makes nextSlot.getStart() refer to the following
			// slot, and positions the next getNextSlots call.
			nextSlot = resourcePool.getNextWorkSlot(nextSlot);
			availableWorkSum.add(newAvailableWork);

			// shortcut on the first slot: if no assignment change happens before the next slot and the
			// stage cannot be finished with this slot's work, solve once and return the result
			if (!tested && testSlot.getEnd() < nextSlot.getStart() &&
					!resourcePool.isFinishableWithoutTimeLimit(stageProblem.getPositiveTypeAmounts(), newAvailableWork)) {

				Optional<IUnstructuredStageLpProblem> problem = tryCreateProblem(stageProblem, availableWorkSum, slots, newAvailableWork);
				// The result is returned even when absent, so no later slot is tried.
				return trySolve((IUnstructuredStageLpProblem) problem.orNull(), slots, resourcePool);
			}

			tested = true;

			// skip slots that add no schedulable work
			if (newAvailableWork.isEmpty()) {
				continue;
			}

			// Multi-slot example with one resource: slot work of 4, then none, then 3 is solved
			// with 4, skipped, then solved with the sum 7.
			Optional<IUnstructuredStageLpProblem> problem = tryCreateProblem(stageProblem, availableWorkSum, slots, newAvailableWork);
			Optional<ISingleResourceGroupAssignment> assignment = trySolve((IUnstructuredStageLpProblem) problem.orNull(), slots, resourcePool);
			if (assignment.isPresent()) {
				LogUtil.debug(LOGGER, "found assignment: %s", assignment.get());
				return assignment;
			}
		}

		LogUtil.debug(LOGGER, "could not find assignment");
		return Optional.absent();
	}

	/**
	 * A null problem or an LP without a solution gives absent; the solution array is indexed by LP
	 * variable.
	 */
	private Optional<ISingleResourceGroupAssignment> trySolve(@Nullable IUnstructuredStageLpProblem problem, List<IWorkSlot> slots, IMutableResourcePool resourcePool) throws InterruptedException {
		if (problem != null) {
			Optional<float[]> lpSolution = unstructuredStageLpSolver.trySolve(problem);

			if (lpSolution.isPresent()) {
				return assignmentCreator.tryCreateAssignment(lpSolution.get(), problem, slots, resourcePool.getMutableResourceGroup().getDefinition());
			}
		}

		return Optional.absent();
	}

	/**
	 * The single-slot subclass always passes a one-element list, so it never uses the sum.
	 */
	private Optional<IUnstructuredStageLpProblem> tryCreateProblem(IPartialUnstructuredItemStageProblem stageProblem, PositivePrimitivesMap<IMutableResource> availableWorkSum, List<IWorkSlot> slots, PositivePrimitivesMap<IMutableResource> newAvailableWork) {
		if (slots.size() == 1) {
			return unstructuredStageLpProblemCreator.tryCreateInstance(stageProblem, newAvailableWork);
		} else {
			return unstructuredStageLpProblemCreator.tryCreateInstance(stageProblem, availableWorkSum);
		}
	}

    /**
     * Returns the slots for this iteration, or null to stop; it receives the list it returned last
     * time, starting empty.
     */
    abstract List<IWorkSlot> getNextSlots(IWorkSlot nextSlot, int timeBound, List<IWorkSlot> slots);
}
