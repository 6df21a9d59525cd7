package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;

/**
 * Schedules an activity set with the resources of one resource pool.
 */
public interface IActivitySetResourcePoolScheduler {

    /**
     * @return the schedule of the set within the pool, absent if the pool can't take the set within
     *         the termination condition's time bound
     */
    Optional<IActivitySetSchedule> tryScheduleActivitySetForResourcePool(IActivitySetSchedulingProblem problem,
            IMutableResourcePool mutableResourcePool, IActivitySetSchedulingTerminationCondition terminationCondition)
            throws InterruptedException;

}
