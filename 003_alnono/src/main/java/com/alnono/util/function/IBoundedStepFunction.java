package com.alnono.util.function;

/**
 * Function on the integers with upper limits
 */
public interface IBoundedStepFunction {

	public abstract int getLowerSpecificationBound();

	public abstract int getUpperSpecificationBound();

	public abstract float getAt(int x);

	/**
	 * True when timeStep lies between the lower and upper bounds, both included.
	 */
	public abstract boolean contains(int timeStep);

}
