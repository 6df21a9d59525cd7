package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.common.ReachedPlanningHorizonException;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;

/**
 * Tries unstructured scheduling problems, returns a schedule if they could be solved
 */
public interface OptionalUnstructuredItemScheduler
{

    /**
     * Absent means the problem could not be solved. The exception signals that the limit hit was
     * the planning horizon.
     */
    Optional<IUnstructuredItemSchedule> trySchedule(IUnstructuredItemSchedulingProblem problem) throws InterruptedException,
            ReachedPlanningHorizonException;

}
