/*
 * Decides whether a search candidate can be pruned. Only a candidate whose limited resources are
 * gone and that still has demands on them is tested. Those demands and the limited resources'
 * aggregated availabilities form an LP feasibility problem. The candidate is cancelled when no
 * problem can be built or the solver finds no solution.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.alnono.calculation.DefaultCalculationState;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.lp.ApacheLpAssignmentSolver;
import com.alnono.roadmap.scheduling.math.lp.WeightedAssignmentLpProblem;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.roadmap.scheduling.math.search.WeightedAssignmentLpProblemCreator;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

class SearchCancellationTest
{
    private final WeightedAssignmentLpProblemCreator weightedAssignmentLpProblemCreator;

    SearchCancellationTest(WeightedAssignmentLpProblemCreator weightedAssignmentLpProblemCreator)
    {
        this.weightedAssignmentLpProblemCreator = weightedAssignmentLpProblemCreator;
    }

    SearchCancellationTest()
    {
        this(new WeightedAssignmentLpProblemCreator());
    }

    /**
     * True means the limited demands cannot be met by the limited resources. Any
     * InterruptedException comes from the solver.
     */
    public boolean isToCancel(final AssignmentCandidate candidate) throws InterruptedException
    {
        if (!candidate.areLimitedResourcesGone())
        {
            return false;
        }

        Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> limitedDemands = candidate
                .getDemandsOfLimitedResources();
        if (!limitedDemands.isPresent())
        {
            return false;
        }

        // Keeps only the availabilities whose resource is in the candidate's set of limited
        // available resources.
        PositivePrimitivesMap<AssignmentResource> limitedAvailabilities = RmCollectionUtils.filterKeys(
                candidate.getAggregatedAvailabilities(),
                new Predicate<AssignmentResource>()
                {
                    @Override
                    public boolean apply(AssignmentResource input)
                    {
                        return candidate.getLimitedAvailableResources().contains(input);
                    }
                }
        );

        Optional<WeightedAssignmentLpProblem> problem = weightedAssignmentLpProblemCreator.createFeasibilityProblem(
                limitedAvailabilities,
                limitedDemands.get());

        // A problem that cannot be built is treated as infeasible, so the candidate is cancelled.
        if (!problem.isPresent())
        {
            return true;
        }

        // Each call gets a new solver backed by a new DefaultCalculationState, not a state handed
        // in from outside.
        ApacheLpAssignmentSolver solver = new ApacheLpAssignmentSolver(new DefaultCalculationState());
        return !solver.trySolve(problem.get()).isPresent();
    }
}
