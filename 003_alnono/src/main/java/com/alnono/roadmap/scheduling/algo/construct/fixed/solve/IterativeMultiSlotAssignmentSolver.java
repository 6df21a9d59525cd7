package com.alnono.roadmap.scheduling.algo.construct.fixed.solve;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblem;
import com.alnono.roadmap.scheduling.data.resources.IWorkSlot;

import java.util.Set;

/**
 * {@link FixedSlotAssignmentSolver} implementation that solves every work slot
 * with assigned items separately: first the maximal amount of work that can be
 * assigned to the resources is determined; if the items of the slot cannot be
 * assigned completely, the overbooked work is distributed.
 * 
 */
public class IterativeMultiSlotAssignmentSolver implements FixedSlotAssignmentSolver {

    private final MaximizationProblemLpSolver maximizeWorkLpSolver = new MaximizationProblemLpSolver();

    private final DistributeOverbookProblemLpSolver distributionProblemLpSolver = new DistributeOverbookProblemLpSolver();

    @Override
    public Optional<FixedSlotsAssignmentSolution> trySolveFixedSlots(IRoadmapProblem problem) {
        // Absent when no backlog item has a fixed slot; no LP is solved then.
        FixedSlotsAssignmentProblem slotsAssignmentProblem = FixedSlotsAssignmentProblem.tryCreate(problem)
                .orNull();
        if (slotsAssignmentProblem == null) {
            return Optional.absent();
        }

        return Optional.of(solve(slotsAssignmentProblem));
    }

    private FixedSlotsAssignmentSolution solve(FixedSlotsAssignmentProblem slotsAssignmentProblem) {
        Set<FixedSlotItemsSolution> solutions = Sets.newHashSet();

        Set<IWorkSlot> slotsWithAssignments = slotsAssignmentProblem.getWorkSlotsWithAssignedItems();
        // Each slot gets its own LPs, so items in different slots never compete within one LP.
        for (IWorkSlot workSlot : slotsWithAssignments) {
            MaximizeWorkProblem maxWorkProblem = MaximizeWorkProblem.create(workSlot, slotsAssignmentProblem);
            // Values are indexed by decision variable index; the same array seeds the overbook
            // problem below.
            float[] validSlotSolution = maximizeWorkLpSolver.solve(maxWorkProblem);

            // first, check if items could be assigned completely
            Optional<FixedSlotItemsSolution> validSolution = FixedSlotItemsSolutionMapImpl
                    .tryCreateCompleteSolution(maxWorkProblem, validSlotSolution);
            // Complete means the assigned total equals the items' total demand within 0.01.
            if (validSolution.isPresent()) {
                solutions.add(validSolution.get());
                continue;
            }

            // if not, distribute the overbooked work
            DistributeOverbookProblem overbookProblem = DistributeOverbookProblem.create(maxWorkProblem,
                    validSlotSolution);
            solutions.add(FixedSlotItemsSolutionMapImpl.create(overbookProblem,
                    distributionProblemLpSolver.solve(overbookProblem)));
        }
        return MultiSlotAssignmentSolutionImpl.create(solutions);
    }
}
