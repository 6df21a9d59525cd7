/*
 * Extends the read-only step function with point and interval additions, and with searches for the
 * first x from a start position whose y crosses a threshold.
 */
package com.alnono.util.function;

import com.google.common.base.Optional;

/**
 * The MutableStepFunction enables modelling step like functions.
 */
public interface IMutableDiscreteStepFunction extends IDiscreteStepFunction {

	Optional<Integer> getXWhereYGeq(float value, int minXpos);

	Optional<Integer> getXWhereYLeq(float value, int minXpos);

	void add(IIntegerInterval timeInterval, float value);

	void addAt(int x, float value);

}
