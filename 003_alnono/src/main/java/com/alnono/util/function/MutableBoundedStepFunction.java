/*
 * Adds writes of a float at one point or across an inclusive range.
 */
package com.alnono.util.function;

public interface MutableBoundedStepFunction extends IBoundedStepFunction {

	void setIn(int startInclusive, int endInclusive, float y);

	void setAt(int x, float y);

}
