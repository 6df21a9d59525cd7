/*
 * Stores y for x = 0, 1, 2, ... in a growable float list, and each x past the end carries the last
 * stored value. Reads and additions first pad the list with copies of its last entry so that the
 * touched index exists, so even getAt grows storage. The threshold searches scan forward from minX
 * without growing the list. At least one stored value is required, and the public constructor
 * supplies it.
 */
package com.alnono.util.function;

import com.google.common.base.Optional;

import gnu.trove.list.array.TFloatArrayList;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class StepFunctionTroveListImpl implements IMutableDiscreteStepFunction {

	private final TFloatArrayList ys;

	/**
	 * The given list itself becomes the storage and must hold at least one value.
	 */
	StepFunctionTroveListImpl(TFloatArrayList ys) {
		this.ys = ys;
	}

	public StepFunctionTroveListImpl(float y) {
		this.ys = new TFloatArrayList();
		ys.add(y);
	}

	@Override
	public Optional<Integer> getXWhereYGeq(final float value, final int minX) {
		// Past the stored part, every y equals the last entry, so minX is the answer exactly when
		// that entry meets the threshold.
		if (ys.size() <= minX) {
			if (ys.get(ys.size() - 1) >= value) {
				return Optional.of(minX);
			}
			return Optional.absent();
		}
		for (int i = minX; i < ys.size(); i++) {
			if (ys.get(i) >= value) {
				return Optional.of(i);
			}
		}
		return Optional.absent();
	}

	@Override
	public Optional<Integer> getXWhereYLeq(final float value, final int minX) {
		if (ys.size() <= minX) {
			if (ys.get(ys.size() - 1) <= value) {
				return Optional.of(minX);
			}
			return Optional.absent();
		}
		for (int i = minX; i < ys.size(); i++) {
			if (ys.get(i) <= value) {
				return Optional.of(i);
			}
		}
		return Optional.absent();
	}

	@Override
	public void addAt(final int x, final float value) {
		// Padding through x + 1 makes sure index x exists before it is read.
		extendList(x + 1);
		final float oldValue = ys.get(x);
		ys.set(x, oldValue + value);
	}

	@Override
	public void add(final IIntegerInterval interval, final float value) {
		final int upper = interval.getEnd();
		// This pads up to index end + 1. For example, size 3 and end 5 give 4 appended copies, for
		// size 7.
		final int addValues = upper - ys.size() + 2;
		if (addValues > 0) {
			final float lastValue = ys.get(ys.size() - 1);
			for (int i = 0; i < addValues; i++) {
				ys.add(lastValue);
			}
		}
		for (int i = interval.getStart(); i <= upper; i++) {
			ys.set(i, ys.get(i) + value);
		}
	}

	/**
	 * Appends copies of the last entry for i from size - 1 through upper. For example, size 3 and
	 * upper 4 append 3 copies, and nothing is appended when upper is below size - 1.
	 */
	private void extendList(final int upper) {
		final float lastValue = ys.get(ys.size() - 1);
		for (int i = ys.size() - 1; i <= upper; i++) {
			ys.add(lastValue);
		}
	}

	@Override
	public float getAt(final int x) {
		extendList(x);
		return ys.get(x);
	}

}
