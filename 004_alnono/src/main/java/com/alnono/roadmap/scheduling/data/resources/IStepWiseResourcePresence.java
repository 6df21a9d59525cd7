package com.alnono.roadmap.scheduling.data.resources;

import com.alnono.util.function.IMonotoneEndingFunction;

/**
 * Ending, step-wise resource presence. Resource presence is monotone ending.
 */
public interface IStepWiseResourcePresence extends IMonotoneEndingFunction
{

	/**
	 * Implementations combine a base presence with bounded absence or presence.
	 */
	boolean isPresent(int timeStep);

}
