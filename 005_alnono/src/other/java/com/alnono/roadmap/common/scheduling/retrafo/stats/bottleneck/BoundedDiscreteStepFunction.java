/*
 * Stores a real-valued function over the integer time steps 0 to a fixed inclusive bound as a
 * double array, with one entry per step. Reads and writes past the bound are refused rather than
 * failing: getAt returns absent and setAt returns false, while addBetween clips its range and
 * reports the clipping. The static merge sums two functions pointwise into a new one.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.base.Optional;

import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BoundedDiscreteStepFunction implements IBoundedDiscreteStepFunction {

    private final double[] array;

    /**
     * 
     * @param timeBoundInclusive
     *            the last time step covered by the step function
     */
    public BoundedDiscreteStepFunction(int timeBoundInclusive) {
        // A bound of b gives b+1 steps, so a bound of -1 yields an empty function.
        array = new double[timeBoundInclusive+1]; //by default it is 0.0d
    }

    public BoundedDiscreteStepFunction(double value, int timeBoundInclusive) {
        array = new double[timeBoundInclusive+1]; 
        for (int i = 0; i < array.length; i++) {
            array[i] = value;
        }
    }

    @Override
    public Optional<Double> getAt(int x) {
        // Only the upper bound is checked; a negative x reaches the array and throws
        // ArrayIndexOutOfBoundsException.
        if (x > getBound()) {
            return Optional.absent();
        }

        return Optional.of(array[x]);
    }

    @Override
    public boolean addBetween(int start, int end, double value) {
        // Both ends are inclusive and the loop stops at the bound. For example, with bound 3,
        // addBetween(2, 5, 1) changes steps 2 and 3 and returns false.
        for (int i = start; i <= Math.min(end, array.length-1); i++) {
            array[i] += value;
        }

        return (end <= array.length-1);
    }
    
    @Override
    public void multiply(double factor) {
        for (int i = 0; i < array.length; i++) {
            array[i] = array[i]*factor;
        }
    }

    /**
     * Hash and equality are computed by reflection over the array contents, so both change
     * whenever the values change; an instance held in a hash-based collection must not be mutated.
     */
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
    public boolean setAt(int x, double value) {
        if (x > getBound()) {
            return false;
        }
        array[x] = value;
        return true;
    }

    @Override
    public int getBound() {
        return array.length-1;
    }
    
    public static IBoundedDiscreteStepFunction merge(IBoundedDiscreteStepFunction function1, IBoundedDiscreteStepFunction function2) {
        int newBound = Math.max(function1.getBound(), function2.getBound());
        final IBoundedDiscreteStepFunction newFunction = new BoundedDiscreteStepFunction(newBound);
        
        // Steps beyond a function's bound count as zero. Merging functions with bounds 2 and 4
        // takes steps 3 and 4 from the longer function alone.
        for (int i = 0; i <= newBound; i++) {
            double value1 = 0.0d;
            if (i <= function1.getBound()) {
                value1 = function1.getAt(i).get();
            }
            double value2 = 0.0d;
            if (i <= function2.getBound()) {
                value2 = function2.getAt(i).get();
            }
            newFunction.setAt(i, value1+value2);
        }
                
        return newFunction;
    }
    
}
