/*
 * Adds writes of a boolean at one point or across an inclusive range.
 */
package com.alnono.util.function;

public interface MutableBoundDiscreteBooleanFunction extends BoundDiscreteBooleanFunction {

    void setAt(int x, boolean y);

    void setIn(int startInclusive, int endInclusive, boolean y);

}
