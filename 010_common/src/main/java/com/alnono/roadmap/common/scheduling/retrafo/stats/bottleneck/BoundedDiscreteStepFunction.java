/*
 * Keeps one float per integer time step from 0 up to an inclusive bound, in an array of length
 * bound plus one, and lets callers read, set, add over ranges, scale and sum such functions. Reads
 * and sets above the bound give absent or false instead of a value.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.base.Optional;

import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BoundedDiscreteStepFunction implements IBoundedDiscreteStepFunction {

	private final float[] array;

	public BoundedDiscreteStepFunction(int timeBoundInclusive) {
		// A bound of 5 gives six entries, indices 0 to 5, all starting at 0.
		array = new float[timeBoundInclusive + 1];
	}

	public BoundedDiscreteStepFunction(float value, int timeBoundInclusive) {
		array = new float[timeBoundInclusive + 1];
		for (int i = 0; i < array.length; i++) {
			array[i] = value;
		}
	}

	@Override
	public Optional<Float> getAt(int x) {
		if (x > getBound()) {
			return Optional.absent();
		} else {
			return Optional.of(array[x]);
		}
	}

	@Override
	public boolean addBetween(int start, int end, float value) {

		// The loop stops at the last index, so a range past the bound is clipped: with bound 5,
		// addBetween(3, 8, 2) adds 2 to indices 3 to 5 and returns false.
		for (int i = start; i <= Math.min(end, array.length - 1); i++) {
			array[i] += value;
		}
		return end <= array.length - 1;
	}

	@Override
	public void multiply(float factor) {
		for (int i = 0; i < array.length; i++) {
			array[i] = array[i] * factor;
		}
	}

	@Override
	public final int hashCode() {
		return HashCodeBuilder.reflectionHashCode(this);
	}

	@Override
	public final boolean equals(Object obj) {
		return EqualsBuilder.reflectionEquals(this, obj);
	}

	@Override
	public String toString() {
		return "BoundedDiscreteStepFunction [" + Arrays.toString(array) + "]";
	}

	@Override
	public boolean setAt(int x, float value) {
		if (x > getBound()) {
			return false;
		} else {
			array[x] = value;
			return true;
		}
	}

	@Override
	public int getBound() {
		return array.length - 1;
	}

	public static IBoundedDiscreteStepFunction merge(IBoundedDiscreteStepFunction function1,
			IBoundedDiscreteStepFunction function2) {
		// The result spans the longer input, and an index past one input's bound counts that input
		// as 0: merging bounds 3 and 5 gives bound 5, with indices 4 and 5 taken from the second
		// alone.
		int newBound = Math.max(function1.getBound(), function2.getBound());
		IBoundedDiscreteStepFunction newFunction = new BoundedDiscreteStepFunction(newBound);
		for (int i = 0; i <= newBound; i++) {
			float value1 = 0;
			if (i <= function1.getBound()) {
				value1 = function1.getAt(i).get();
			}

			float value2 = 0;
			if (i <= function2.getBound()) {
				value2 = function2.getAt(i).get();
			}
			newFunction.setAt(i, value1 + value2);
		}

		return newFunction;
	}

}
