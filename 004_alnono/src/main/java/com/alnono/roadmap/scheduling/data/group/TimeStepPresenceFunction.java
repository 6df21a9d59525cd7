/*
 * Decides presence per time step by combining a weekly work-day pattern with an additional
 * work-time predicate. A step is present only if both accept it. Counting and weekly-hour figures
 * are built on that per-step answer, and the weekly work-day count comes from the weekly pattern
 * alone.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.alnono.util.function.IIntegerInterval;
import com.alnono.util.function.IUnboundedStepFunction;

/**
 * Represents work time and non-work time within a work week and a working day.
 */
public class TimeStepPresenceFunction implements IUnboundedStepFunction<Boolean>
{

    private final WeeklyWorkDayDefinition weeklyWorkDayFunction;

    private final IsWorkTimeStep isWorkingDayFunction;

    /**
     * Not final, but assigned only in the constructor.
     */
    private float hoursPerDay;

    public TimeStepPresenceFunction(WeeklyWorkDayDefinition weeklyWorkDayFunction, float hoursPerDay)
    {
        this(weeklyWorkDayFunction, EmptyNonWorkingDays.INSTANCE, hoursPerDay);
    }

    public TimeStepPresenceFunction(WeeklyWorkDayDefinition weeklyWorkDayFunction, IsWorkTimeStep isWorkingDayFunction, float hoursPerDay)
    {
        this.weeklyWorkDayFunction = weeklyWorkDayFunction;
        this.isWorkingDayFunction = isWorkingDayFunction;
        this.hoursPerDay = hoursPerDay;
    }

    @Override
    public int getLowerSpecificationBound()
    {
        // The function is specified for every integer time step, including negative ones.
        return Integer.MIN_VALUE;
    }

    @Override
    public Boolean getAt( int timeStep )
    {
        // The weekly pattern is checked first, and && skips the second predicate when it fails.
        return weeklyWorkDayFunction.isWorkTimeStep( timeStep ) && isWorkingDayFunction.isWorkTimeStep( timeStep );
    }

    public boolean isWorkTimeStep( int timeStep )
    {
        return getAt( timeStep );
    }

    public int getPresenceSum( IIntegerInterval interval )
    {
        int sum = 0;
        // Both ends are inclusive, so an interval from 3 to 9 checks 7 steps. When end is below
        // start the count is 0. The cost grows with the interval length.
        for( int i = interval.getStart(); i <= interval.getEnd(); i++ )
        {
            if( getAt( i ) )
            {
                ++sum;
            }
        }
        return sum;
    }

    public int getWeeklyWorkDays()
    {
        return weeklyWorkDayFunction.getWorkDaysPerWeek();
    }

    public boolean isAllDisabled()
    {
        // Looks only at the weekly pattern: a week with work days whose steps are all excluded by
        // the other predicate still counts as enabled.
        return getWeeklyWorkDays() == 0;
    }

    public float getDefaultWeeklyHours()
    {
        // For example, 5 weekly work days at 8 hours gives 40.
        return getWeeklyWorkDays() * hoursPerDay;
    }

    public float getDefaultDailyHours()
    {
        return hoursPerDay;
    }
}
