/*
 * Immutable closed interval [lower, upper] of ints; an interval whose lower bound exceeds its
 * upper bound has length zero and contains no value.
 */
package com.alnono.util.function;

import com.google.common.base.Optional;

import javax.annotation.concurrent.Immutable;

/**
 * Immutable class for integer intervals
 */
@Immutable
public class IntegerInterval implements IIntegerInterval {

	/**
	 * Lower 0 above upper -1 gives length 0, and no int is both at least 0 and at most -1.
	 */
	public static final IIntegerInterval EMPTY = new IntegerInterval(0, -1);

	private final int upper;

	private final int lower;

	public IntegerInterval(final int lower, final int upper) {
		this.upper = upper;
		this.lower = lower;
	}

	public IntegerInterval(final int value) {
		upper = value;
		lower = value;
	}

	@Override
	public int getStart() {
		return lower;
	}

	@Override
	public int getEnd() {
		return upper;
	}

	@Override
	public int getLength() {
		// A reversed interval gives a negative size, which is clamped: [5, 3] yields 3 - 5 + 1 =
		// -1, reported as 0.
		final int size = upper - lower + 1;
		if (size < 0) {
			return 0;
		}

		return size;
	}

	@Override
	public Optional<IIntegerInterval> getOverlappingInterval(final IIntegerInterval workInterval) {
		// Bounds count as inclusive, so touching intervals overlap: [2, 4] with [4, 9] gives [4,
		// 4], and [2, 6] with [4, 9] gives [4, 6].
		if (upper >= workInterval.getStart() && lower <= workInterval.getEnd()) {
			final int overlapLower = Math.max(lower, workInterval.getStart());
			final int overlapUpper = Math.min(upper, workInterval.getEnd());
			IIntegerInterval overlapInterval = new IntegerInterval(overlapLower, overlapUpper);
			return Optional.of(overlapInterval);
		}
		return Optional.absent();
	}

	@Override
	public boolean contains(final int value) {
		return value >= lower && value <= upper;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + lower;
		result = prime * result + upper;
		return result;
	}

	@Override
	public final boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Only IntegerInterval instances compare equal, and equality uses the same two fields that
		// hashCode combines.
		if (!(obj instanceof IntegerInterval)) {
			return false;
		}
		final IntegerInterval other = (IntegerInterval) obj;
		if (lower != other.lower) {
			return false;
		}
		if (upper != other.upper) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "[" + lower + ", " + upper + "]";
	}

}
