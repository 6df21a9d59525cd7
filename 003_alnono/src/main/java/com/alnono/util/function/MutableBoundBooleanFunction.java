package com.alnono.util.function;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import gnu.trove.list.array.TByteArrayList;

import java.util.Collections;
import java.util.List;

/**
 * Boolean step function stored as sorted breakpoints xs with values ys of equal length. ys[i]
 * holds from xs[i] up to the next breakpoint. The first and last breakpoints are the bounds and
 * never move.
 */
public class MutableBoundBooleanFunction implements MutableBoundDiscreteBooleanFunction {

    /**
     * Warnings are logged under MutableBoundedStepFunctionTroveImpl's name.
     */
    private static final Log LOGGER = Log.with(MutableBoundedStepFunctionTroveImpl.class);

    final List<Integer> xs;

    final TByteArrayList ys;

    public MutableBoundBooleanFunction(int start, int end, boolean value) {

        // With start == end a single breakpoint serves as both bounds.
        Preconditions.checkArgument(start <= end, "start point must be smaller end point");
        this.xs = Lists.newArrayList();
        this.ys = new TByteArrayList();

        xs.add(start);
        ys.add(toByte(value));
        if (start != end) {
            xs.add(end);
            ys.add(toByte(value));
        }
    }

    @Override
    public int getLowerSpecificationBound() {
        return xs.get(0);
    }

    @Override
    public boolean getAt(int x) {

        // xs stays sorted, so a miss lands between two breakpoints and takes the left one's value.
        int index = Collections.binarySearch(xs, x);
        // exact match, just return it
        if (index >= 0) {
            return toBoolean(ys.get(index));
        }
        int insertionPoint = -index - 1;
        // x before the first or after the last breakpoint throws.
        if (insertionPoint == 0) {
            // This is an internal coding error!!!
            throw new IllegalArgumentException();
        }
        else if (insertionPoint >= ys.size()) {
            // This is an internal coding error!!!
            throw new IllegalArgumentException();
        }
        else {
            return toBoolean(ys.get(insertionPoint - 1));
        }
    }

    @Override
    public boolean contains(int timeStep) {
        return xs.get(0) <= timeStep && timeStep <= xs.get(xs.size() - 1);
    }

    @Override
    public int getUpperSpecificationBound() {
        return xs.get(xs.size() - 1);
    }

    @Override
    public void setAt(int x, boolean y) {
        // Out-of-range x is only logged; nothing changes.
        if (xs.get(0) <= x && x <= xs.get(xs.size() - 1)) {
            setAtWithIndex(x, y);
            return;
        }
        LOGGER.warn("invalid function call for: %s", x);
    }

    @Override
    public void setIn(int startInclusive, int endInclusive, boolean y) {
        // Clipping to the bounds turns a range entirely outside them into an empty one, which
        // returns unchanged.
        if (xs.get(0) > startInclusive) {
            startInclusive = xs.get(0);
        }
        if (endInclusive > xs.get(xs.size() - 1)) {
            endInclusive = xs.get(xs.size() - 1);
        }
        if (startInclusive > endInclusive) {
            // nothing to do
            return;
        }
        // Example: xs [0, 10], all false; setIn(3, 5, true) gives xs [0, 3, 4, 5, 6, 10], values F
        // T F T F F. The loop then drops 4, leaving [0, 3, 5, 6, 10], values F T T F F.
        int listStartIndex = Math.max(setAtWithIndex(startInclusive, y), 0);
        int listEndIndex = Math.min(setAtWithIndex(endInclusive, y), xs.size() - 1);

        // now we remove entries with no change -> at least this process
        // inefficient!

        for (int i = listStartIndex + 1; i < listEndIndex; i++) {
            // Always removes at listStartIndex + 1, since each removal shifts the next entry into
            // that slot. xs and ys must shrink together.
            ys.remove(listStartIndex + 1, 1);
            xs.remove(listStartIndex + 1);
        }
    }

    /**
     * <p>
     * sets value at point x and returns the index of the x-boundary at x
     */
    private int setAtWithIndex(int x, boolean y) {

        // Read before any insertion: this old value is what x + 1 must keep.
        boolean oldValue = getAt(x);

        int index = Collections.binarySearch(xs, x);

        int listSize = ys.size();

        // exact match
        if (index >= 0) {
            // is index+1 still in interval of current value?
            if (index < listSize - 1) {
                // Only reached below the last breakpoint, so the upper bound is never extended.
                int nextX = xs.get(index + 1);
                // A breakpoint at x + 1 confines the change to x alone. It is skipped when one is
                // already there.
                if (nextX != x + 1) {
                    xs.add(index + 1, x + 1);
                    ys.insert(index + 1, toArray(oldValue));
                }
            }
            ys.set(index, toByte(y));
            return index;
        }

        int insertionPoint = -index - 1;
        if (insertionPoint == 0) {
            // we left the left limit, just ignore this!
            return -1;
        }
        else if (insertionPoint >= listSize) {
            // we left the right limit, just ignore this!
            return listSize;
        }
        else {
            // we are somewhere in the middle

            // check neighbor up
            int nextX = xs.get(insertionPoint);

            // does this change anything?
            if (nextX != x + 1) {
                // x + 1 goes in first, then x at the same index pushes it right. For xs [0, 10]
                // and x = 3 this gives [0, 3, 4, 10].
                xs.add(insertionPoint, x + 1);
                ys.insert(insertionPoint, toArray(oldValue));
            }

            // now add our change
            ys.insert(insertionPoint, toArray(y));
            xs.add(insertionPoint, x);
            return insertionPoint;
        }
    }

    private byte[] toArray(boolean value) {
        return new byte[] { toByte(value) };
    }

    /**
     * Create a new function with the given value on the whole interval [start, end].
     * 
     * @param start
     *            include position
     * @param end
     *            include position
     * @param value
     */
    public static MutableBoundBooleanFunction create(int start, int end, boolean value) {
        return new MutableBoundBooleanFunction(start, end, value);
    }

    private byte toByte(boolean value) {
        return value ? (byte) 1 : (byte) 0;
    }

    private boolean toBoolean(byte b) {
        // Any positive byte reads as true.
        return b > 0 ? true : false;
    }

}
