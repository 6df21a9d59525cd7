/*
 * Search state that pairs an assignment candidate with a cost used to rank it. The factories build
 * the candidate through ImmutableAssignmentCandidate and price it as resource costs plus time
 * steps weighted by TIME, so earlier times dominate and resource cost mostly breaks ties. create
 * and createNextTime give a single-time candidate; createAddTime extends a candidate by one slot.
 * createUntilTime builds a candidate up to a bound and returns absent when none can be formed.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.util.collection.PositivePrimitivesMap;
import com.alnono.util.search.SearchState;

import java.util.Set;

public class AssignmentSearchState implements SearchState<AssignmentCandidate> {

    /**
     * Weight per time step; a difference of one step outweighs any resource cost sum below this
     * value.
     */
    private static final int TIME = 10000;
    private final AssignmentCandidate candidate;
    private final float cost;

    public AssignmentSearchState(AssignmentCandidate candidate, float cost) {
        this.candidate = candidate;
        this.cost = cost;
    }

    @Override
    public AssignmentCandidate getCandidate() {
        return candidate;
    }

    @Override
    public float getCost() {
        return cost;
    }

    public static AssignmentSearchState create(Set<AssignmentResource> combination, int time,
            PositivePrimitivesMap<IResourceType> demand, boolean syncStart) throws InterruptedException {
        AssignmentCandidate solutionCandidate = ImmutableAssignmentCandidate.createInstance(combination, time, demand,
                syncStart);

        // Only the latest time is weighted here, e.g. latest time 3 with a cost sum of 2.5 gives
        // 30002.5.
        float assignmentCost = solutionCandidate.getLatestTime() * TIME
                + solutionCandidate.getResourceCosts().getValueSum();
        
        AssignmentSearchState instance = new AssignmentSearchState(solutionCandidate, assignmentCost);
        return instance;
    }

    public static SearchState<AssignmentCandidate> createAddTime(AssignmentCandidate candidate)
            throws InterruptedException {
        AssignmentCandidate newCandidate = ImmutableAssignmentCandidate.createAddTime(candidate);
        float assignmentCost = newCandidate.getResourceCosts().getValueSum();
        // Every used slot adds its own weight, so slots 3 and 4 with a cost sum of 2.5 give
        // 70002.5, unlike the single-time pricing in create.
        for (int time : newCandidate.getTimeIndices()) {
            assignmentCost += (time * TIME);
        }
        AssignmentSearchState instance = new AssignmentSearchState(newCandidate, assignmentCost);
        return instance;
    }

    public static SearchState<AssignmentCandidate> createNextTime(AssignmentCandidate candidate)
            throws InterruptedException {
        // Keeps the combination, demand and sync flag, but restarts one step after the latest time
        // and drops any extra slots.
        return create(candidate.getCombination(), candidate.getLatestTime() + 1, candidate.getDemands(),
                candidate.isSyncStart());
    }

    public static Optional<SearchState<AssignmentCandidate>> createUntilTime(Set<AssignmentResource> combination,
            int lowerTimeBound, int timeIndex, PositivePrimitivesMap<IResourceType> demand, boolean syncStart)
                    throws InterruptedException {
        Optional<AssignmentCandidate> newCandidate = ImmutableAssignmentCandidate.createUntilTime(combination,
                lowerTimeBound, timeIndex,
                demand, syncStart);
        if (!newCandidate.isPresent()) {
            return Optional.absent();
        }

        float assignmentCost = newCandidate.get().getResourceCosts().getValueSum();
        for (int time : newCandidate.get().getTimeIndices()) {
            assignmentCost += (time * TIME);
        }
        SearchState<AssignmentCandidate> instance = new AssignmentSearchState(newCandidate.get(),
                assignmentCost);
        return Optional.of(instance);
    }
}
