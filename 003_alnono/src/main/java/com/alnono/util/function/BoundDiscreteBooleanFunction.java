package com.alnono.util.function;

/**
 * Function on the integers with upper limits
 */
public interface BoundDiscreteBooleanFunction {

    /**
     * Smallest time step covered by the function.
     */
    int getLowerSpecificationBound();

    int getUpperSpecificationBound();

    boolean getAt(int x);

    /**
     * True when timeStep lies between the lower and upper bounds, both included.
     */
    boolean contains(int timeStep);

}
