package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.base.Optional;

/**
 * A float value per integer step from 0 to getBound() inclusive. getAt is absent above the bound.
 */
public interface IBoundedDiscreteStepFunction {

	Optional<Float> getAt(int x);

	boolean addBetween(int start, int end, float value);

	void multiply(float factor);

	/***
	 * 
	 * @param x
	 * @param value
	 * @return true if successful, false if out of bounds
	 */
	boolean setAt(int x, float value);
	
	int getBound();
}
