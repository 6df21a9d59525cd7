/*
 * Computes how much of an episode's work load falls beyond its fixed end time, and only for
 * schedules that are delayed. The result is the given workLoad minus the assigned work lying
 * within the interval from 0 to the fixed end.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.scheduling.data.solution.IEpisodeSchedule;
import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;
import com.alnono.roadmap.scheduling.util.RmSchedulingUtils;
import com.alnono.util.RmUtils;
import com.alnono.util.function.IntegerInterval;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class OverbookedWorkCalculator {
    private static final Log LOGGER = Log.with(OverbookedWorkCalculator.class);

    Double calculateOverbookedWork(IEpisodeSchedule schedule, double workLoad) {
        LOGGER.debug("calculate overbooked work for schedule: {}", schedule);
        // Non-delayed schedules yield null rather than 0, so callers must handle a null result.
        if (!schedule.isDelayed()) {
            LOGGER.debug("schedule is not delayed");
            return null;
        }

        int fixedEnd = schedule.getEpisode().getFixedEndTime().get();
        IntegerInterval inTimeInterval = new IntegerInterval(0, fixedEnd);
        Set<IWorkAssignment> slotsInTime = RmUtils.getContainedIntervals(inTimeInterval, schedule.getWorkAssignments());

        double workInTime = RmSchedulingUtils.getWorkLoadSum(slotsInTime);
        // Example: workLoad 40 with 30 units assigned in time gives 10. The difference is not
        // clamped, so it is negative when in-time work exceeds workLoad.
        double overbooked = workLoad - workInTime;
        LOGGER.debug("overbooked work amount: {}", overbooked);
        return overbooked;
    }
}
