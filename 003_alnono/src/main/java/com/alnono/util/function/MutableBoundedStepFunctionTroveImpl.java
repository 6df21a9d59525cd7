package com.alnono.util.function;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import gnu.trove.list.array.TFloatArrayList;

import java.util.Collections;
import java.util.List;

/**
 * Float step function stored as sorted breakpoints xs with values ys of equal length. ys[i] holds
 * from xs[i] up to the next breakpoint. The first and last breakpoints are the bounds and never
 * move.
 */
public class MutableBoundedStepFunctionTroveImpl implements MutableBoundedStepFunction {

    /**
     * Log warnings appear under this class's name.
     */
    private static final Log LOGGER = Log.with(MutableBoundedStepFunctionTroveImpl.class);

    final List<Integer> xs;

    final TFloatArrayList ys;

    public MutableBoundedStepFunctionTroveImpl(int start, int end, float value) {

        // With start == end a single breakpoint serves as both bounds.
        Preconditions.checkArgument(start <= end, "start point must be smaller end point");
        this.xs = Lists.newArrayList();
        this.ys = new TFloatArrayList();

        xs.add(start);
        ys.add(value);
        if (start != end) {
            xs.add(end);
            ys.add(value);
        }
    }

    @Override
    public int getLowerSpecificationBound() {
        return xs.get(0);
    }

    @Override
    public float getAt(int x) {

        // xs stays sorted, so a miss takes the value of the breakpoint to its left.
        int index = Collections.binarySearch(xs, x);
        // exact match, just return it
        if (index >= 0) {
            return ys.get(index);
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
            return ys.get(insertionPoint - 1);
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
    public void setAt(int x, float y) {
        // Out-of-range x is only logged; nothing changes.
        if (xs.get(0) <= x && x <= xs.get(xs.size() - 1)) {
            setAtWithIndex(x, y);
            return;
        }
        LOGGER.warn("invalid function call for: %s", x);
    }

    @Override
    public void setIn(int startInclusive, int endInclusive, float y) {
        if (startInclusive > endInclusive) {
            // nothing to do
            return;
        }
        // Clip to the bounds; a range entirely outside them becomes empty.
        if (xs.get(0) > startInclusive) {
            startInclusive = xs.get(0);
        }
        if (endInclusive > xs.get(xs.size() - 1)) {
            endInclusive = xs.get(xs.size() - 1);
        }
        if (startInclusive > endInclusive) {
            // interval lies completely outside the bounds
            return;
        }

        // Example: xs [0, 9] at 1.0; setIn(2, 2, 0.5) yields xs [0, 2, 3, 9] with 1.0, 0.5, 1.0,
        // 1.0. Both calls return index 1, so nothing is removed.
        int listStartIndex = Math.max(setAtWithIndex(startInclusive, y), 0);
        int listEndIndex = Math.min(setAtWithIndex(endInclusive, y), xs.size() - 1);

        // now we remove entries with no change -> at least this process
        // inefficient!
        
        for (int i = listStartIndex + 1; i < listEndIndex; i++) {
            // Removal always hits listStartIndex + 1 because each one shifts the next entry down.
            // xs and ys must shrink together.
            ys.remove(listStartIndex + 1, 1);
            xs.remove(listStartIndex + 1);
        }
    }

    /**
     * <p>
     * sets value at point x and returns the index of the x-boundary at x
     */
    private int setAtWithIndex(int x, float y) {

        // Taken before inserting; x + 1 keeps this old value.
        float oldValue = getAt(x);

        int index = Collections.binarySearch(xs, x);

        int listSize = ys.size();

        // exact match
        if (index >= 0) {
            // is index+1 still in interval of current value?
            if (index < listSize - 1) {
                // Only below the last breakpoint, so the upper bound is never extended.
                int nextX = xs.get(index + 1);
                // A breakpoint at x + 1 limits the change to x. It is skipped if one already
                // exists.
                if (nextX != x + 1) {
                    xs.add(index + 1, x + 1);
                    ys.insert(index + 1, toArray(oldValue));
                }
            }
            ys.set(index, y);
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
                // Inserting x + 1 first, then x at the same index, leaves x in front of it.
                xs.add(insertionPoint, x + 1);
                ys.insert(insertionPoint, toArray(oldValue));
            }

            // now add our change
            ys.insert(insertionPoint, toArray(y));
            xs.add(insertionPoint, x);
            return insertionPoint;
        }
    }

    private float[] toArray(float value) {
        return new float[] { value };
    }

    /**
     * Create a new step function with the given value on the whole interval [start, end].
     * 
     * @param start
     *            include position
     * @param end
     *            include position
     * @param value
     */
    public static MutableBoundedStepFunctionTroveImpl create(int start, int end, float value) {
        return new MutableBoundedStepFunctionTroveImpl(start, end, value);
    }

}
