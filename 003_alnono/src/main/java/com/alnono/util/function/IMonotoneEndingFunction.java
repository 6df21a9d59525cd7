package com.alnono.util.function;

/**
 * Discrete function which grows monotonically to +-infinity at the ending. 
 */
public interface IMonotoneEndingFunction {

    /**
     * @return time step where the function starts its non-trivial part (which is either growing up to infinity or falling down to -infinity are regular steps).
     */
    int getFirstRegularTimeStep();

    /**
     * True when the ending grows toward +infinity, false when it falls toward -infinity.
     */
    boolean isPositiveEnding();

}
