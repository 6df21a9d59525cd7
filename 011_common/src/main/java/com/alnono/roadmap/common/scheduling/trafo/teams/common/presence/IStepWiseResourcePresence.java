package com.alnono.roadmap.common.scheduling.trafo.teams.common.presence;

import com.alnono.util.function.IMonotoneEndingFunction;

/**
 * Whether a resource is present at each time step; regular from the first regular time step on.
 */
public interface IStepWiseResourcePresence extends IMonotoneEndingFunction {

    boolean isPresent(int timeStep);
}
