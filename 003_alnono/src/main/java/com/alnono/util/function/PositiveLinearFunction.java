/*
 * Evaluates max(0, slope * x + yIntercept) for x of zero or more, and rejects negative x with
 * IllegalArgumentException.
 */
package com.alnono.util.function;

import com.google.common.base.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * An immutable linear function defined for x >= 0 whose values are clamped at zero from below.
 */
@Immutable
public class PositiveLinearFunction implements IUnboundedStepFunction<Float> {

    private final float slope;
    private final float yIntercept;

    public PositiveLinearFunction(float yIntercept, float slope) {
        this.slope = slope;
        this.yIntercept = yIntercept;
    }

    @Override
    public int getLowerSpecificationBound() {
        return 0;
    }

    @Override
    public Float getAt(int x) {
        Preconditions.checkArgument(x >= 0, "x must be greater or equal 0");
        // With yIntercept 3 and slope -1, the result is 3 at x = 0 and 0 at x = 3, and it stays 0
        // at x = 5 instead of -2.
        return Math.max(0f, slope * x + yIntercept);
    }

    public boolean isPositiveEnding() {
        // True when values grow without limit or stay at a positive constant; a negative slope
        // eventually clamps to zero.
        return slope > 0 || (yIntercept > 0 && slope == 0);
    }

}
