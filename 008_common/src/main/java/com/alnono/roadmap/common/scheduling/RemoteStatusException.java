/*
 * Carries the solution state a remote calculation returned with a non-OK status, which Calculation
 * then reports unchanged as its state.
 */
package com.alnono.roadmap.common.scheduling;

import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;

public class RemoteStatusException extends Exception {

    private final RestSolutionState solutionState;

    public RemoteStatusException(RestSolutionState solutionState) {
        this.solutionState = solutionState;
    }

    public RestSolutionState getSolutionState() {
        return solutionState;
    }
}
