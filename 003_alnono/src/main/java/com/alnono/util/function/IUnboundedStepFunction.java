package com.alnono.util.function;

/**
 * A function with infinite value range (not extendable bounds)
 */
public interface IUnboundedStepFunction<Y extends Comparable<Y>> {

    /**
     * Smallest x for which getAt gives a value.
     */
    int getLowerSpecificationBound();

    Y getAt(int x);
}
