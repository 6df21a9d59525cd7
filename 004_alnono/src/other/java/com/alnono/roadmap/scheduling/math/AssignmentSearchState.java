/*
 * Search state wrapping one assignment candidate and its cost. create builds the first state from
 * one resource combination per stage task at a given time index; createAddTime extends the
 * candidate by the next slot through the shared factory, while createNextTime moves it to a single
 * later slot with fresh availabilities. Each new state recomputes its cost, in which time
 * dominates and resource cost separates candidates at the same latest time.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.collect.Lists;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.roadmap.scheduling.math.search.SubAssignmentCandidate;
import com.alnono.util.collection.MutablePositivePrimitivesMap;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.collection.RmCollectionUtils;
import com.alnono.util.search.SearchState;

import java.util.List;
import java.util.Set;

public class AssignmentSearchState implements SearchState<AssignmentCandidate> {

    /**
     * As long as the summed resource costs of two candidates differ by less than this, the one
     * with the earlier latest time always costs less.
     */
    private static final int TIME_PENALTY_FACTOR = 10000;

    /**
     * The factory holds no instance state, so one shared instance serves all search states.
     */
    private final static AssignmentCandidateFactory CANDIDATE_FACTORY = new AssignmentCandidateFactory();

    private final AssignmentCandidate candidate;
    private final float cost;
    private final BoundAssignmentProblem problem;

    private AssignmentSearchState(AssignmentCandidate candidate, float cost, BoundAssignmentProblem problem) {
        this.candidate = candidate;
        this.cost = cost;
        this.problem = problem;
    }

    @Override
    public AssignmentCandidate getCandidate() {
        return this.candidate;
    }

    @Override
    public float getCost() {
        return this.cost;
    }

    @Override
    public SearchState<AssignmentCandidate> createAddTime() throws InterruptedException {
        AssignmentCandidate nextCandidate =
                AssignmentSearchState.CANDIDATE_FACTORY.createAddTime(this.candidate, this.problem);
        return new AssignmentSearchState(nextCandidate, calculateAssignmentCost(nextCandidate), this.problem);
    }

    @Override
    public SearchState<AssignmentCandidate> createNextTime() throws InterruptedException {
        // The next slot is one past the last listed time index, and the new candidate holds only
        // that slot: times [3, 4] become [5], dropping the earlier slots instead of appending as
        // createAddTime does.
        int nextTime = this.candidate.getTimeIndices().get(this.candidate.getTimeIndices().size() - 1) + 1;

        AssignmentCandidate newCandidate;
        newCandidate = new ImmutableAssignmentCandidate(
                this.candidate.getSubAssignmentCandidates(),
                Lists.newArrayList(nextTime),
                this.candidate.getResourceCosts(),
                this.calculateAvailabilities(nextTime),
                this.candidate.getSortKey(),
                this.problem.isSyncStart(),
                this.problem.getOverallDemand());
        return new AssignmentSearchState(newCandidate, calculateAssignmentCost(newCandidate), this.problem);
    }

    /**
     * Only the new slot's unassigned work is counted, for the resources in the cost map, unlike
     * createAddTime which adds onto the aggregated values.
     */
    private PositivePrimitivesMap<AssignmentResource> calculateAvailabilities(int nextTime) {
        MutablePositivePrimitivesMap<AssignmentResource> availabilities = RmCollectionUtils.newMutablePositiveMap();

        for (AssignmentResource resource : this.candidate.getResourceCosts().keySet()) {
            availabilities.add(resource, resource.getUnassignedWorkInWorkSlot(nextTime));
        }
        return availabilities;
    }

    public static AssignmentSearchState create(
            List<Set<AssignmentResource>> combinations,
            BoundAssignmentProblem problem, int timeIndex) throws InterruptedException {
        List<SubAssignmentCandidate> subAssignmentCandidates;
        subAssignmentCandidates = createSubAssignmentCandidates(combinations, problem);
        AssignmentCandidate candidate = AssignmentCandidateFactory.createInstance(subAssignmentCandidates,
                timeIndex, problem);
        return new AssignmentSearchState(candidate, calculateAssignmentCost(candidate), problem);
    }

    /**
     * Example: latest time 2 with resource costs 3.5 and 1.5 gives 2 * 10000 + 5 = 20005.
     */
    private static float calculateAssignmentCost(AssignmentCandidate solutionCandidate) {
        // use time only as a penalty for costs (i.e. multiply the latest time with a factor that exceed the costs)
        return solutionCandidate.getLatestTime() * TIME_PENALTY_FACTOR
                + solutionCandidate.getResourceCosts().getValueSum();
    }

    private static List<SubAssignmentCandidate> createSubAssignmentCandidates(List<Set<AssignmentResource>> combinations,
                                                                              BoundAssignmentProblem problem) {
        List<SubAssignmentCandidate> subCandidates = Lists.newArrayListWithCapacity(combinations.size());
        // for each stage task problem calculate a subcandidate
        for (int i = 0; i < combinations.size(); i++) {
            subCandidates.add(new DefaultSubAssignmentCandidate(combinations.get(i), problem
                    .getStageTaskProblems().get(i)));
        }
        return subCandidates;
    }
}
