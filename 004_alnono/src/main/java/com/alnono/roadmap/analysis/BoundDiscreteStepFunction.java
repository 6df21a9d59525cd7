/*
 * Represents a float function over integer time steps 0 through an inclusive bound as an array
 * with one entry per step, filled with zero or with a constant. Reads and writes past the bound
 * report absence or false instead of touching the array, and range additions are clipped at the
 * bound. merge sums two functions into a new one sized to the larger of the two bounds.
 */
package com.alnono.roadmap.analysis;

import com.google.common.base.Optional;

import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Bounds are inclusive.
 */
class BoundDiscreteStepFunction implements IBoundedDiscreteStepFunction {

    private final float[] array;

    /**
     * A bound of 5 gives six entries, steps 0 to 5, all zero.
     */
    BoundDiscreteStepFunction(int timeBoundInclusive) {
        array = new float[timeBoundInclusive + 1];
    }

    BoundDiscreteStepFunction(float value, int timeBoundInclusive) {
        array = new float[timeBoundInclusive + 1];
        for (int i = 0; i < array.length; i++) {
            array[i] = value;
        }
    }

    @Override
    public Optional<Float> getAt(int x) {
        if (x > getBound()) {
            return Optional.absent();
        }
        return Optional.of(array[x]);
    }

    @Override
    public boolean addBetween(int start, int end, float value) {
        // The range is clipped to the bound, and the result tells whether end fit. Example: with
        // bound 5, addBetween(3, 8, 2) adds 2 at steps 3 to 5 and returns false.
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
        // Reflection covers the array field, so the hash follows the current values and changes
        // when they are added to or scaled.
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
        }
        array[x] = value;
        return true;
    }

    @Override
    public int getBound() {
        return array.length - 1;
    }

    /**
     * Takes the bound of the greater function and adds both functions up over the bound of the resulting function.
     */
    static IBoundedDiscreteStepFunction merge(IBoundedDiscreteStepFunction function1, IBoundedDiscreteStepFunction function2) {
        // Neither input is changed, and steps past a function's own bound count as zero for it.
        // Example: bounds 3 and 5 give a result with bound 5 whose steps 4 and 5 hold only the
        // second function's values.
        int newBound = Math.max(function1.getBound(), function2.getBound());
        IBoundedDiscreteStepFunction newFunction = new BoundDiscreteStepFunction(newBound);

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
