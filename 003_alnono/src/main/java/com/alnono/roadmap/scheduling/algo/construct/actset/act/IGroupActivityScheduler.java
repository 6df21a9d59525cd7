/*
 * Schedules a single activity within a given time bound, returning absent when no schedule fits.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset.act;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.solution.IActivitySchedule;

public interface IGroupActivityScheduler {

  Optional<IActivitySchedule> tryScheduleWithTimeBound(IGroupActivitySchedulingProblem problem, int timeBound) throws InterruptedException;
}
