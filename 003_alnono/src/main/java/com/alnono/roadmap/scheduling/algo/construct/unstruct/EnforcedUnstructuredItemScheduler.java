package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.alnono.roadmap.scheduling.algo.construct.common.ItemNotSchedulableException;
import com.alnono.roadmap.scheduling.algo.construct.common.ReachedPlanningHorizonException;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;

/**
 * Schedules unstructured scheduling problems that must be scheduled; if that is not possible, an
 * exception carries the partial schedule, if any.
 */
public interface EnforcedUnstructuredItemScheduler
{

    IUnstructuredItemSchedule schedule(IUnstructuredItemSchedulingProblem problem) throws ItemNotSchedulableException,
            InterruptedException, ReachedPlanningHorizonException;

}
