package com.alnono.roadmap.common.scheduling;

import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSolutionState;

/**
 * Runs under a calculation's lock with its state and solution (null unless DONE).
 */
public interface ISolutionCallback<T> {

	T execute(RestSolutionState state, RestSchedulingSolution solution);
}
