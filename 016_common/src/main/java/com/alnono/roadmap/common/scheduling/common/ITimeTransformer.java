package com.alnono.roadmap.common.scheduling.common;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.people.IterationStartType;
import com.alnono.roadmap.common.data.entities.people.SchedulingInterval;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.util.function.IIntegerInterval;

import org.joda.time.Interval;

/**
 * Maps between instants (epoch milliseconds) and the scheduler's whole-day time steps counted from
 * the plan's zero day, and between work in hours and the plan's planning unit.
 */
public interface ITimeTransformer {

    float getWorkInPlanningUnit(double hours);

    boolean isBeforeZeroInstant(long instant);

    int getNextTimeStep(IterationStartType iterationStartType);

    Optional<IIntegerInterval> tryTransformUpperLimitOptionalInterval(SchedulingInterval interval);

    Interval transformInterval(IIntegerInterval timeStepInterval);

    long getInstant(int timestep);

    int getTimestep(long instant);

    int getZeroInstantSafeTimestep(long instant);

    int getDurationInDays(long longValue);

    PlanningUnit getPlanningUnit();

    float getNormalizedWorkDemand(float value);
}
