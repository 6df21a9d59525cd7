/*
 * Produces the successor of a search state: either the same candidate extended by one time slot,
 * or a fresh single-slot candidate one step later. Expansion stops at the end of the problem's
 * time interval or when the candidate asks to abort.
 */
package com.alnono.roadmap.scheduling.math;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.math.search.AssignmentCandidate;
import com.alnono.util.search.SearchState;

import javax.annotation.concurrent.Immutable;

@Immutable
class DefaultStateTransition {

    private final int upperBound;

    private DefaultStateTransition(int upperBound) {
        this.upperBound = upperBound;
    }

    public Optional<SearchState<AssignmentCandidate>> getNextState(SearchState<AssignmentCandidate> state)
            throws InterruptedException {
        AssignmentCandidate candidate = state.getCandidate();
        // upperBound is the end of the problem's time interval, so no successor is created once
        // the latest time reaches it.
        if (candidate.getLatestTime() >= upperBound) {
            return Optional.absent();
        }
        if (candidate.isAbortSearch()) {
            return Optional.absent();
        }

        if (useMultiSlot(candidate)) {
            return Optional.of(AssignmentSearchState.createAddTime(candidate));
        } else {
            return Optional.of(AssignmentSearchState.createNextTime(candidate));
        }
    }

    /**
     * A candidate that already spans several slots keeps growing. A single-slot candidate grows
     * only when no resource in its combination has work scheduled at its latest time; otherwise it
     * moves to the next time.
     */
    private boolean useMultiSlot(AssignmentCandidate candidate) {
        if (candidate.getTimeIndices().size() > 1) {
            return true;
        }

        // if no resource has work scheduled at the latest time, add a time slot
        if (isEveryOneFree(candidate)) {
            return true;
        }

        return false;
    }

    private boolean isEveryOneFree(AssignmentCandidate candidate) {
        for (AssignmentResource resource : candidate.getCombination()) {
            if (resource.isWorkScheduled(candidate.getLatestTime())) {
                return false;
            }
        }
        return true;
    }

    static DefaultStateTransition createInstance(BoundAssignmentProblem problem) {
        return new DefaultStateTransition(problem.getTimeInterval().getEnd());
    }
}
