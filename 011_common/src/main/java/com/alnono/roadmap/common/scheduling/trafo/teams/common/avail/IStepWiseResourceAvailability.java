/*
 * Per-step availability of a resource, read for a single step or summed over an integer interval.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.avail;

import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IMonotoneEndingFunction;

public interface IStepWiseResourceAvailability extends IMonotoneEndingFunction {

	float getAvailability(int timeStep);

	float getAvailabilityInInterval(IIntegerInterval interval);

}
