package com.alnono.util.function;

/**
 * A (piece-wise) step function, defined on the integers {0,1,2,...}.
 */
public interface IDiscreteStepFunction {

    /**
     * @param x
     * @return value of y at the given integer value
     */
    public abstract float getAt(int x);

}
