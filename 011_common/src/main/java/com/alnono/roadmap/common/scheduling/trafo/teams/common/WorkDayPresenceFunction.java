package com.alnono.roadmap.common.scheduling.trafo.teams.common;

import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IntegerInterval;
import com.alnono.util.function.IUnboundedStepFunction;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Step t counts days from the given instant in UTC. Weekdays are present and Saturday and Sunday
 * are not.
 */
public class WorkDayPresenceFunction implements IUnboundedStepFunction<Boolean>
{

    private final DateTime zeroDateTime;

    public WorkDayPresenceFunction(long instant)
    {
        // UTC fixes the day boundaries independently of the JVM's default zone.
        zeroDateTime = new DateTime(instant, DateTimeZone.UTC);
    }

    public int getLowerSpecificationBound()
    {
        return Integer.MIN_VALUE;
    }

    @Override
    public Boolean getAt(int t)
    {
        final int zeroDayOfWeek = zeroDateTime.getDayOfWeek() - 1; // joda days are counted from one
        // keep the remainder non-negative for time steps before the zero date
        final int dayOfWeek = ((((zeroDayOfWeek + t) % 7) + 7) % 7) + 1;

        // Joda numbers Saturday 6 and Sunday 7. Example: with a Monday zero date, zeroDayOfWeek is
        // 0, and t = -1 gives ((-1 % 7) + 7) % 7 + 1 = 7, which is Sunday and returns false.
        if (6 != dayOfWeek && 7 != dayOfWeek)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * The number of work days in a week.
     */
    public int getWeeklyWorkDays()
    {
        return getPresenceSum(new IntegerInterval(0, 6));
    }

    /**
     * A full working week: the week's work days of 8 hours each.
     */
    public float getDefaultWeeklyHours()
    {
        return getWeeklyWorkDays() * 8.0f;
    }

    /**
     * True when no day of the week is a work day.
     */
    public boolean isAllDisabled()
    {
        return getWeeklyWorkDays() == 0;
    }

    /**
     * Counts workdays in the inclusive interval. If start is greater than end, the result is 0.
     */
    public int getPresenceSum(IIntegerInterval interval)
    {
        int sum = 0;
        for (int i = interval.getStart(); i <= interval.getEnd(); i++)
        {
            if (getAt(i))
            {
                sum++;
            }
        }
        return sum;
    }
}
