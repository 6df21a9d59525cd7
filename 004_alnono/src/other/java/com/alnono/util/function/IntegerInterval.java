/*
 * Immutable closed integer interval with inclusive bounds, giving its length, membership tests and
 * intersection with another interval. Equality and hashing use both bounds.
 */
package com.alnono.util.function;

import com.google.common.base.Optional;

import javax.annotation.concurrent.Immutable;

@Immutable
public class IntegerInterval implements IIntegerInterval {

	/**
	 * Bounds 0 and -1 give length max(0, -1 - 0 + 1) = 0, and contains is false for every value.
	 */
	public static final IIntegerInterval EMPTY = new IntegerInterval(0, -1);

	private final int upper;
	private final int lower;

	/**
	 * Arguments come lower first, and nothing checks their order. Reversed bounds give length 0.
	 */
	public IntegerInterval(int lower, int upper) {
		this.upper = upper;
		this.lower = lower;
	}

	public IntegerInterval(int value) {
		this.upper = value;
		this.lower = value;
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
		// For [2, 5] this gives 5 - 2 + 1 = 4, and max keeps reversed bounds at 0.
		return Math.max(0, upper - lower + 1);
	}

	@Override
	public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval) {
		// For [1, 5] and [4, 9] the result is [4, 5]. Touching intervals [1, 4] and [4, 9] give
		// [4, 4].
		if (upper >= interval.getStart() && lower <= interval.getEnd()) {
			return Optional.<IIntegerInterval>of(new IntegerInterval(Math.max(lower, interval.getStart()), Math.min(upper, interval.getEnd())));
		} else {
			return Optional.absent();
		}
	}

	@Override
	public boolean contains(int value) {
		return value >= lower && value <= upper;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + lower;
		result = prime * result + upper;
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof IntegerInterval)) {
			return false;
		}
		IntegerInterval other = (IntegerInterval) obj;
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
		return new StringBuilder().append("[").append(lower).append(", ").append(upper).append("]").toString();
	}
}
