/*
 * Decides whether a search branch can be abandoned because the demand that only
 * limited-availability resources can cover cannot be met. isToCancel first keeps the limited
 * resources. It uses isToTest to run the check only once every one of them has reached its first
 * regular time index by the last considered time. getLimitedDemands then cuts the demand down to
 * types that no unlimited resource offers, and the availabilities are filtered to the limited
 * resources. These feed an unweighted assignment LP built by LpUtils and solved by
 * ApacheLpAssignmentSolver; the branch is cancelled when the LP cannot be built or yields no
 * solution.
 */
package com.alnono.roadmap.scheduling.math;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.alnono.calculation.DefaultCalculationState;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.lp.ApacheLpAssignmentSolver;
import com.alnono.roadmap.scheduling.math.lp.LpUtils;
import com.alnono.roadmap.scheduling.math.lp.UnweightedAssignmentLpProblem;
import com.alnono.util.collection.ImmutableNonEmptyPositivePrimitivesMap;
import com.alnono.util.collection.ImmutableNonEmptyPositiveTroveMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

class SearchCancellationTest {

    private static final Log LOGGER = Log.with(SearchCancellationTest.class);


    /**
     * Returns true only when limited-only demand exists and its LP either cannot be created or has
     * no solution; every other path returns false. times must not be empty, because isToTest reads
     * its last element.
     */
    static boolean isToCancel(PositivePrimitivesMap<AssignmentResource> availabilities,
                              final Map<AssignmentResource, Set<IResourceType>> resourceToTypes,
                              PositivePrimitivesMap<IResourceType> demand, List<Integer> times, Set<AssignmentResource> allResources) throws InterruptedException {
        // Sets.filter gives a live view of allResources; null entries are logged and left out
        // rather than failing the check.
        final Set<AssignmentResource> limitedResources = Sets.filter(allResources,
                new Predicate<AssignmentResource>() {
                    @Override
                    public boolean apply(@Nullable AssignmentResource input) {
                        if (input == null) {
                            LOGGER.error("found null reference");
                            return false;
                        }
                        return input.isLimitedAvailable();
                    }
                }
        );

        // With no limited resources there is nothing that could run short, so the branch is kept.
        if (limitedResources.isEmpty()) {
            return false;
        }

        if (isToTest(times, limitedResources)) {
            Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> limitedDemandMap = getLimitedDemands(demand, limitedResources, allResources);

            // An absent map means no demanded type is covered by limited resources alone, so there
            // is nothing to test.
            if (!limitedDemandMap.isPresent()) {
                return false;
            }

            // Only limited resources may appear as LP variables, so availabilities of all other
            // resources are dropped before the problem is built.
            final PositivePrimitivesMap<AssignmentResource> limitedAvailabilities = RmCollectionUtils.filterKeys(availabilities, new Predicate<AssignmentResource>() {
                @Override
                public boolean apply(AssignmentResource input) {
                    return limitedResources.contains(input);
                }
            });
            final Optional<UnweightedAssignmentLpProblem> problem = LpUtils.createUnweightedAssignmentProblem(limitedAvailabilities,
                    limitedDemandMap.get(), resourceToTypes);

            // A problem that cannot even be formed is treated like an infeasible one and cancels
            // the branch.
            if (!problem.isPresent()) {
                return true;
            }

            // A fresh DefaultCalculationState is handed to the solver, so its cancellation check
            // uses that state rather than any state of the caller; an InterruptedException from
            // trySolve propagates.
            ApacheLpAssignmentSolver solver = new ApacheLpAssignmentSolver(new DefaultCalculationState());
            // The solver returns absent whenever the simplex run or the solution mapping throws,
            // for example on an infeasible system, and that absence cancels the branch.
            return !solver.trySolve(problem.get()).isPresent();
        }

        return false;
    }

    /**
     * Collects the types offered by limited resources, removes every type that any unlimited
     * resource also offers, and keeps only the demand for the types that remain. Example: limited
     * A offers {dev, qa} and unlimited B offers {qa}, so only {dev} stays; demand {dev: 5, qa: 3}
     * becomes {dev: 5}.
     */
    private static Optional<ImmutableNonEmptyPositivePrimitivesMap<IResourceType>> getLimitedDemands(PositivePrimitivesMap<IResourceType> demand,
                                                                                                     Set<AssignmentResource> limitedResources,
                                                                                                     Set<AssignmentResource> allResources) {
        final Set<IResourceType> limitedTypeIds = Sets.newHashSet();

        for (AssignmentResource limitedResource : limitedResources) {
            limitedTypeIds.addAll(limitedResource.getTypes());
        }

        // Demand for a type that an unlimited resource can serve cannot make the limited set
        // infeasible, so such types are excluded.
        for (AssignmentResource resource : allResources) {
            if (limitedResources.contains(resource)) {
                continue;
            }
            limitedTypeIds.removeAll(resource.getTypes());
        }

        final PositivePrimitivesMap<IResourceType> filtered =
                RmCollectionUtils.filterKeys(demand,
                new Predicate<IResourceType>() {
                    @Override
                    public boolean apply(IResourceType input) {
                        return limitedTypeIds.contains(input);
                    }
                }
        );

        // tryCreate decides whether the filtered map is accepted; the caller treats an absent
        // result as nothing to check.
        return ImmutableNonEmptyPositiveTroveMap.tryCreate(filtered);

    }

    /**
     * True only if no resource in the set has its first regular time index after the last element
     * of times. Example: with times [3, 4, 7], a resource starting at index 8 makes the result
     * false and skips the LP.
     */
    private static boolean isToTest(List<Integer> times, Set<AssignmentResource> combination) {
        final int lastConsideredTime = times.get(times.size() - 1);
        for (AssignmentResource resource : combination) {
            if (resource.getFirstRegularTimeIndex() > lastConsideredTime) {
                return false;
            }
        }
        return true;
    }

}
