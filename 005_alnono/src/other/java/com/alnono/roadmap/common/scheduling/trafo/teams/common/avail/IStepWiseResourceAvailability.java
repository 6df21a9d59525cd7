/*
 * Declares per-step availability on top of the first-regular-step and positive-ending queries it
 * inherits.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.avail;

import com.alnono.util.function.IMonotoneEndingFunction;

public interface IStepWiseResourceAvailability extends IMonotoneEndingFunction {

	double getAvailability(int timeStep);

}
