/*
 * Pairs an integer interval with a string ID so it can be looked up by that ID, passing every
 * interval query (bounds, length, containment, overlap) to the wrapped interval unchanged.
 */
package com.alnono.util;

import com.google.common.base.Optional;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

public class DefaultIdentifiableInterval
implements IdentifiableInterval
{

    private final IIntegerInterval interval;

    private final String id;

    public DefaultIdentifiableInterval(IIntegerInterval interval, String id)
    {
        this.interval = interval;
        this.id = id;
    }

    public DefaultIdentifiableInterval(int start, int end, String id)
    {
        // Wraps the bounds in a new IntegerInterval, so this form and the other constructor behave
        // the same.
        this(new IntegerInterval(start, end), id);
    }

    @Override
    public int getStart()
    {
        return interval.getStart();
    }

    @Override
    public int getEnd()
    {
        return interval.getEnd();
    }

    @Override
    public int getLength()
    {
        return interval.getLength();
    }

    @Override
    public boolean contains(int value)
    {
        return interval.contains(value);
    }

    @Override
    public Optional<IIntegerInterval> getOverlappingInterval(IIntegerInterval interval)
    {
        // The parameter shadows the field, so this.interval is needed to reach the wrapped
        // interval rather than the argument.
        return this.interval.getOverlappingInterval(interval);
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String toString()
    {
        return "DefaultIdentifiableInterval [id=" + id + ", interval=" + interval + "]";
    }
}
