/*
 * Function over integer time steps 0..bound, held as one double per step in an array of bound+1
 * entries. Values start at zero or at a constant and change by range additions, single-step sets
 * and scaling. merge adds two functions step by step into a new one. Equality and hashing are
 * reflective and so depend on the stored values.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats.bottleneck;

import com.google.common.base.Optional;

import java.util.Arrays;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BoundedDiscreteStepFunction implements IBoundedDiscreteStepFunction {

    private final double[] array;

    public BoundedDiscreteStepFunction(int timeBoundInclusive) {
        // The bound is inclusive, so bound 5 allocates six steps, 0 through 5.
        this.array = new double[timeBoundInclusive + 1];
    }

    public BoundedDiscreteStepFunction(double value, int timeBoundInclusive) {
        this.array = new double[timeBoundInclusive + 1];
        for (int i = 0; i < array.length; i++) {
            array[i] = value;
        }
    }

    @Override
    public Optional<Double> getAt(int x) {
        // Steps above the bound yield absent instead of failing.
        if (x > getBound())
            return Optional.absent();

        return Optional.of(array[x]);
    }

    @Override
    public boolean addBetween(int start, int end, double value) {
        // The range is clipped at the bound; a start above the bound adds nothing.
        for (int i = start; i <= Math.min(end, array.length - 1); i++) {
            array[i] += value;
        }

        // Returns false when the requested end exceeded the bound even though the in-range part
        // was added; e.g. bound 5 and addBetween(3, 8, 1) change steps 3..5 and return false.
        return (end <= (array.length - 1));
    }

    @Override
    public void multiply(double factor) {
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
    public boolean setAt(int x, double value) {
        if (x > getBound())
            return false;

        array[x] = value;

        return true;
    }

    @Override
    public int getBound() {
        return array.length - 1;
    }

    public static IBoundedDiscreteStepFunction merge(IBoundedDiscreteStepFunction function1,
            IBoundedDiscreteStepFunction function2) {
        // The result covers the longer input; steps past a shorter function's bound count as zero,
        // e.g. bounds 3 and 5 give bound 5 with steps 4 and 5 taken from the second alone.
        int newBound = Math.max(function1.getBound(), function2.getBound());

        // A fresh function is filled, so neither input is modified.
        IBoundedDiscreteStepFunction newFunction = new BoundedDiscreteStepFunction(newBound);

        for (int i = 0; i <= newBound; i++) {
            double value1 = 0;
            if (i <= function1.getBound()) {
                value1 = function1.getAt(i).get();
            }

            double value2 = 0;

            if (i <= function2.getBound()) {
                value2 = function2.getAt(i).get();
            }

            newFunction.setAt(i, value1 + value2);
        }

        return newFunction;
    }

}
