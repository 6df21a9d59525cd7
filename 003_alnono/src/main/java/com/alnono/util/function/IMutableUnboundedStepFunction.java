package com.alnono.util.function;

/**
 * A function with infinite value range (not extendable bounds)
 */
public interface IMutableUnboundedStepFunction<Y extends Comparable<Y>> extends IUnboundedStepFunction<Y> {

    /**
     * Sets values in a given interval. If the bounds defined by the interval exceed the current bounds, the function is reset to start or end the given value.
     * 
     * @param startInclusive
     * @param endInclusive
     * @param y
     */
    void setBetween(int startInclusive, int endInclusive, Y y);

    /**
     * Set a value at the given time step.
     * 
     * @param x
     * @param y
     */
    void setAt(int x, Y y);

}
