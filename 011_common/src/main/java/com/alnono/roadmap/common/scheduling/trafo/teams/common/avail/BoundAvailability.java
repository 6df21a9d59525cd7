package com.alnono.roadmap.common.scheduling.trafo.teams.common.avail;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.common.data.entities.people.SchedulingAvailability;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.common.scheduling.trafo.teams.common.IntervalUtils;
import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;

import javax.annotation.Nullable;

/**
 * Representation of a user defined availability interval mapping to a number of planning time steps together with a
 * scalar describing how much availability this constraint provides within one planning time step, if not fully
 * occupied. This class also enables the calculation of bounded availability from user defined availability intervals.
 */
class BoundAvailability implements IIntegerInterval
{

    private static final Log LOGGER = Log.with(BoundAvailability.class);

    private final IIntegerInterval interval;
    private final float dailyAvailability;

    public BoundAvailability(int start, int end, float availability)
    {
        this(new IntegerInterval(start, end), availability);
    }

    BoundAvailability(IIntegerInterval interval, float dailyAvailability)
    {
        Preconditions.checkNotNull(interval);
        // create returns absent for empty intervals before reaching here; a length of zero or less
        // throws IllegalArgumentException.
        Preconditions.checkArgument(interval.getLength() > 0);
        // Zero is allowed so that a definition can explicitly block availability.
        Preconditions.checkArgument(dailyAvailability >= 0);

        this.interval = interval;
        this.dailyAvailability = dailyAvailability;
    }

    /**
     * @return the availability this interval provides for one planning time step
     */
    public float getDailyAvailability()
    {
        return dailyAvailability;
    }

    // interval delegates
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

    /**
     * This method creates a {@link BoundAvailability} instance from a user defined availability interval definition
     * (which may be right-open) and an upper bound. This is necessary since a planning problem has
     * to have a limited planning time horizon, whereas user availability definitions may not be limited.
     * <p>
     * This involves two different level of bounding.
     * <ul>
     *     <li>do the availability definitions make sense at all in the context of the whole planning problem? e.g., are
     *     they even in the planning time horizon</li>
     *     <li>if they make sense, what are valid local bounds, as they may well exceed the planning horizon e.g., an
     *     availability definition without end</li>
     * </ul>
     *
     * @param availability  the user defined availability definition
     * @param upperBound    a possible planning horizon bound
     * @return the absent, if in the time horizon the availability does not provide any working capacity, the new
     * bound availability otherwise
     */
    static Optional<BoundAvailability> create(SchedulingAvailability availability, ITimeTransformer timeTransformer,
                                              @Nullable Integer upperBound)
    {
        // Both values may not be missing together: without an end date, getUpperBound returns the
        // horizon bound as an int, so it must be present.
        Preconditions.checkNotNull(availability, "availability definition must not be null");
        Preconditions.checkArgument(upperBound != null || availability.getEndDate() != null);

        LOGGER.debug("create bound availability for: {}", availability);

        // a missing availability counts as zero
        Double weeklyAvailability = availability.getAvailability();
        // A missing weekly value is kept as zero availability rather than dropped, so the interval
        // still overrides lower priority definitions.
        if (weeklyAvailability == null)
        {
            weeklyAvailability = 0d;
        }
        // Negative weekly values yield no bound availability at all, unlike a null value.
        if (weeklyAvailability < 0)
        {
            LOGGER.debug("no valid availability");
            return Optional.absent();
        }

        int startTimeStep = IntervalUtils.getNullSafeStartTime(availability, timeTransformer);
        // An interval starting after the horizon contributes nothing inside it, so no instance is
        // created.
        if (upperBound != null && upperBound < startTimeStep)
        {
            LOGGER.debug("cut by upper bound");
            return Optional.absent();
        }

        IntegerInterval integerInterval = createIntegerInterval(availability, timeTransformer, upperBound);
        // Guards the constructor precondition, which would otherwise throw for a clipped interval
        // with no length.
        if (integerInterval.getLength() == 0)
        {
            LOGGER.debug("empty interval");
            return Optional.absent();
        }

        // Weekly values are spread over five working steps, e.g. 40 weekly gives 8 per step.
        float dailyAvailability = weeklyAvailability.floatValue() / 5.0f;
        BoundAvailability instance = new BoundAvailability(integerInterval, dailyAvailability);
        LOGGER.debug("created instance: {}", instance);
        return Optional.of(instance);
    }

    private static IntegerInterval createIntegerInterval(SchedulingAvailability availability,
                                                         ITimeTransformer timeTransformer,
                                                         @Nullable Integer upperBound)
    {
        // Same start as in create, which already rejected starts beyond the upper bound.
        int lower = IntervalUtils.getNullSafeStartTime(availability, timeTransformer);
        int upper = getUpperBound(availability, timeTransformer, upperBound);

        IntegerInterval integerInterval = new IntegerInterval(lower, upper);
        return integerInterval;
    }

    private static int getUpperBound(SchedulingAvailability availability,
                                     ITimeTransformer timeTransformer,
                                     @Nullable Integer upperBound)
    {
        Long endDate = availability.getEndDate();
        if (endDate == null)
        {
            // Right-open definition: the horizon bound closes it; the precondition in create
            // ensures it is not null here.
            return upperBound;
        }
        int endTimeStep = timeTransformer.getTimestep(endDate);
        // A closed definition is clipped to the horizon, e.g. end step 30 with bound 20 gives 20.
        return upperBound == null ? endTimeStep : Math.min(upperBound, endTimeStep);
    }
}
