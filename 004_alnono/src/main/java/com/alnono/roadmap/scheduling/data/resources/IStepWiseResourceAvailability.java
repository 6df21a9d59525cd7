/*
 * Declares availability at a single time step and summed over an interval, on top of a
 * monotone-ending function contract.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IMonotoneEndingFunction;

/**
 * Resource availability, measured in parts-of-resource-consumption.
 */
public interface IStepWiseResourceAvailability extends IMonotoneEndingFunction
{

	float getAvailability(int timeStep);

	float getAvailabilityInInterval(IIntegerInterval interval);

}
