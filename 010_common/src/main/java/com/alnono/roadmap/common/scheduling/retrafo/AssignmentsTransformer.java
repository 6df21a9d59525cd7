/*
 * Converts solver work assignments into ISchedulingAssignment objects and replaces each
 * assignment's timestep work slot with a Joda-Time interval covering whole UTC days. transform
 * maps every element through transformAssignment. That method uses convertIntegerInterval and the
 * injected ITimeTransformer to turn timesteps into epoch milliseconds.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.collect.Sets;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.util.function.IIntegerInterval;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

/**
 * Transforms the assignments from the {@code IRoadmapSchedules}, to the {@code ISchedulingAssignments}.
 */
@Immutable
class AssignmentsTransformer
{

    private final ITimeTransformer timeTransformer;

    AssignmentsTransformer(ITimeTransformer timeTransformer)
    {
        this.timeTransformer = timeTransformer;
    }

    /**
     * Returns a new HashSet, so input order is not kept; an empty input gives an empty set.
     */
    Set<ISchedulingAssignment> transform(Set<IWorkAssignment> workAssignments)
    {
        Set<ISchedulingAssignment> transformedAssignments = Sets.newHashSet();
        for (IWorkAssignment workAssignment : workAssignments)
        {
            ISchedulingAssignment transformed = transformAssignment(workAssignment);
            transformedAssignments.add(transformed);
        }
        return transformedAssignments;
    }

    private ISchedulingAssignment transformAssignment(IWorkAssignment workAssignment)
    {
        Interval workInterval = convertIntegerInterval(workAssignment.getWorkSlot());
        return new SchedulingAssignment(workAssignment, workInterval);
    }

    private Interval convertIntegerInterval(IIntegerInterval timestepInterval)
    {
        long startInstant = timeTransformer.getInstant(timestepInterval.getStart());
        long endInstant = timeTransformer.getInstant(timestepInterval.getEnd());

        //get start and end instants
        DateTime dayStartInstant = new DateTime(startInstant, DateTimeZone.UTC);
        DateTime dayEndInstant = new DateTime(endInstant, DateTimeZone.UTC);

        //widen to the start of the first day and the last millisecond of the last day (UTC)
        dayStartInstant = dayStartInstant.withMillisOfDay(0);
        // An end instant at 02:00 UTC on day D becomes D 23:59:59.999. An end exactly at the
        // midnight that starts day D also becomes the last millisecond of D, so the interval
        // always ends inside the end instant's day.
        dayEndInstant = dayEndInstant.plusDays(1).withMillisOfDay(0).minusMillis(1);

        //cast to interval
        return new org.joda.time.Interval(dayStartInstant, dayEndInstant);
    }
}
