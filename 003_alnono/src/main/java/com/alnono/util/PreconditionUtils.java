/*
 * Static argument checks that turn an out-of-range value into an IllegalArgumentException through
 * Guava Preconditions. The nullable Integer variants accept null, so callers can pass an optional
 * value straight through, and no method keeps any state.
 */
package com.alnono.util;

import com.google.common.base.Preconditions;
import com.google.common.primitives.Doubles;

import java.util.Collection;

import javax.annotation.concurrent.Immutable;

@Immutable public abstract class PreconditionUtils
{
    public static void checkArgumentRealPercentage(final float argument)
    {
        // Doubles.compare widens the float to double and ranks NaN above every number, so a NaN
        // argument passes this check but is rejected by the next one.
        Preconditions.checkArgument(Doubles.compare(argument, 0.0) >= 0, "percentage value must be greater equal 0");
        Preconditions.checkArgument(Doubles.compare(argument, 1.0) <= 0, "percentage value must be less equal 1");
    }

    public static void checkValuesLargerZero(final Collection<? extends Number> values)
    {
        for (final Number value : values) {
            // An empty collection passes, and a null element fails with a NullPointerException at
            // floatValue.
            if (value.floatValue() <= 0.0f) {
                Preconditions.checkArgument(false, "value must be greater zero");
            }
        }

    }

    public static void checkArgumentNullableTimestep(final Integer nullableTimeStep)
    {
        Preconditions.checkArgument(nullableTimeStep == null || nullableTimeStep >= 0, "argument is not a nullable timestep");
    }

    /**
     * @return the argument, so a field can be checked and set in one step
     */
    public static Integer checkArgumentNullableNonNegative(final Integer nullableValue)
    {
        Preconditions.checkArgument(nullableValue == null || nullableValue >= 0, "argument must be null or non-negative");
        return nullableValue;
    }

    public static void checkArgumentNullableInterval(final Integer start, final Integer end)
    {
        // With either bound null nothing is compared, and equal bounds such as 5 and 5 pass.
        if (start == null || end == null) {
            return;
        }
        Preconditions.checkArgument(start <= end);
    }
}
