/*
 * Pairs an integer interval with a string id so a sprint can be passed where either an interval or
 * an identifiable is expected. Every interval query is delegated to the wrapped interval, and
 * getId returns the id given at construction; the three-argument constructor builds an
 * IntegerInterval from start and end.
 */
package com.alnono.roadmap.common.scheduling.trafo.teams.common.sprints;

import com.google.common.base.Optional;
import com.alnono.util.IIdentifiable;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

class IdentifiableInterval implements IIntegerInterval, IIdentifiable
{

    private final IIntegerInterval interval;
    private final String id;

    IdentifiableInterval(IIntegerInterval interval, String id)
    {
        this.interval = interval;
        this.id = id;
    }

    IdentifiableInterval(int start, int end, String id)
    {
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
        return this.interval.getOverlappingInterval(interval);
    }

    @Override
    public String getId()
    {
        return id;
    }
}
