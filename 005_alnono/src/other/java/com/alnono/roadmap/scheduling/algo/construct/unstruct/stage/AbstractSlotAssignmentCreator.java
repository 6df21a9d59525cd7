/*
 * Tries to place one stage of an unstructured item on a single resource pool by growing a window
 * of work slots from the stage's lower time bound and solving a linear program over the work
 * available in it. Subclasses decide through getNextSlots how the window grows and when the search
 * stops. Each round adds the current slot's schedulable work to a per-resource running sum, builds
 * an LP from the stage problem and that work, solves it with the Apache-based solver and turns any
 * solution into work assignments via LpSolutionToAssignmentCreator. The first assignment found is
 * returned; otherwise the result is absent.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResource;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IPartialUnstructuredItemStageProblem;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.apache.ApacheUnstructuredStageSolver;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.IUnstructuredStageLpProblem;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.IUnstructuredStageLpProblemCreator;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.stage.lp.UnstructuredStageLpProblemCreator;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;
import com.alnono.roadmap.scheduling.data.solution.ISingleResourceGroupAssignment;
import com.alnono.util.RmUtils;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

abstract class AbstractSlotAssignmentCreator {

  private static final Logger LOGGER = LoggerFactory.getLogger(AbstractSlotAssignmentCreator.class);

  private final LpSolutionToAssignmentCreator assignmentCreator = new LpSolutionToAssignmentCreator();

  private final IUnstructuredStageLpProblemCreator unstructuredStageLpProblemCreator = new UnstructuredStageLpProblemCreator();

  private final IUnstructuredStageLpProblemSolver unstructuredStageLpSolver = new ApacheUnstructuredStageSolver();

  /**
   * Gets the current slot, the upper time bound and the list it returned last time (empty on the
   * first call); returning null ends the search loop.
   */
  abstract List<IWorkSlot> getNextSlots(IWorkSlot startSlot, int upperTimeBound, List<IWorkSlot> slots);

  public Optional<ISingleResourceGroupAssignment> tryCreateAssignment(IPartialUnstructuredItemStageProblem stageProblem,
      IMutableResourcePool resourcePool, int upperTimeBound) throws InterruptedException {

    int releaseTime = stageProblem.getLowerTimeBound();
    IWorkSlot nextSlot = resourcePool.getNextValidWorkSlotForReleaseTime(releaseTime);

    Map<IMutableResource, Double> availableWorkSum = Maps.newHashMap();
    List<IWorkSlot> slots = Lists.newArrayList();

    // Reference slot for the single early check made in the first round.
    IWorkSlot testSlot = resourcePool.getEarliestConstantSlotWithoutAssignment(nextSlot);
    boolean tested = false;

    while ((slots = getNextSlots(nextSlot, upperTimeBound, slots)) != null) {
      Map<IMutableResource, Double> newAvailableWork = resourcePool.getSchedulableWorkInTimeSlot(nextSlot);
      nextSlot = resourcePool.getNextWorkSlot(nextSlot);
      // The merged map replaces the running sum, so it holds the work of every slot visited so
      // far, including skipped ones.
      availableWorkSum = RmUtils.addDoublesKeywise(availableWorkSum, newAvailableWork);

      // can we get the remaining amounts of all work at once?
      if (!tested && testSlot.getEnd() < nextSlot.getStart()
          && !resourcePool.isFinishableWithoutTimeLimit(stageProblem.getPositiveTypeAmounts(), newAvailableWork)) {

        // Runs only in the first round: if the reference slot ends before the following slot
        // starts and the pool reports the stage's positive amounts as not finishable with this
        // slot's work, the result of one solve is returned as is, present or absent, and no
        // further slots are tried.
        Optional<IUnstructuredStageLpProblem> problem = tryCreateProblem(stageProblem, availableWorkSum, slots,
            newAvailableWork);

        return trySolve(problem.orNull(), slots, resourcePool);
      }

      // Set after the first round whatever happened, so the early check above runs at most once.
      tested = true;

      // skip slots that add no usable work
      if (!RmUtils.hasGeqMinEntry(newAvailableWork)) {
        // The slot list has already grown and the sum already holds this slot's work, so skipping
        // only avoids a solve this round.
        continue;
      }

      Optional<IUnstructuredStageLpProblem> problem = tryCreateProblem(stageProblem, availableWorkSum, slots,
          newAvailableWork);
      Optional<ISingleResourceGroupAssignment> assignment = trySolve(problem.orNull(), slots, resourcePool);

      if (assignment.isPresent()) {
        // found an assignment
        LOGGER.debug("found assignment: {}", assignment.get());
        return assignment;
      }

    }

    LOGGER.debug("could not find assignment");
    return Optional.absent();
  }

  /**
   * A null problem or an LP with no solution both yield absent; otherwise the pool's group
   * definition is attached to the created assignment.
   */
  private Optional<ISingleResourceGroupAssignment> trySolve(@Nullable IUnstructuredStageLpProblem problem,
      List<IWorkSlot> slots, IMutableResourcePool resourcePool) throws InterruptedException {
    if (problem != null) {
      Optional<double[]> lpSolution = unstructuredStageLpSolver.trySolve(problem);

      if (lpSolution.isPresent()) {
        return assignmentCreator.tryCreateAssignment(lpSolution.get(), problem, slots,
            resourcePool.getMutableResourceGroup().getDefinition());
      }
    }

    return Optional.absent();
  }

  private Optional<IUnstructuredStageLpProblem> tryCreateProblem(IPartialUnstructuredItemStageProblem stageProblem,
      Map<IMutableResource, Double> availableWorkSum, List<IWorkSlot> slots,
      Map<IMutableResource, Double> newAvailableWork) {
    // With a one-slot window only that slot's work bounds the LP, since the running sum may also
    // hold work from earlier rounds.
    if (slots.size() == 1) {
      return unstructuredStageLpProblemCreator.tryCreateInstance(stageProblem, newAvailableWork);
    }

    return unstructuredStageLpProblemCreator.tryCreateInstance(stageProblem, availableWorkSum);

  }
}
