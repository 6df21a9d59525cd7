package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.util.LogUtil;
import com.alnono.util.RmSortableUtils;

import java.util.List;

/**
 * Tries an activity set in each resource pool of its problem and keeps the best schedule. The pool
 * of the best schedule is booked with its work assignments, so the following items see the used
 * capacity.
 */
public abstract class AbstractActivitySetScheduler {

    private static final Log LOGGER = Log.with(AbstractActivitySetScheduler.class);

    private final IActivitySetResourcePoolScheduler activitySetResourcePoolScheduler;

    private final IActivitySetScheduleEvaluation activitySetScheduleEvaluation;

    protected AbstractActivitySetScheduler(IActivitySetResourcePoolScheduler activitySetResourcePoolScheduler,
            IActivitySetScheduleEvaluation activitySetScheduleEvaluation) {
        this.activitySetResourcePoolScheduler = activitySetResourcePoolScheduler;
        this.activitySetScheduleEvaluation = activitySetScheduleEvaluation;
    }

    /**
     * Pools are tried in sort order; on equally good schedules the earlier pool is kept. Each found
     * schedule is handed to the termination condition, which may tighten the time bound for the
     * following pools.
     */
    protected Optional<IActivitySetSchedule> scheduleActivitySet(IActivitySetSchedulingProblem problem,
            IActivitySetSchedulingTerminationCondition terminationCondition) throws InterruptedException {
        List<IMutableResourcePool> pools = RmSortableUtils.sort(problem.getMutableResourcePools());
        Optional<IActivitySetSchedule> best = Optional.absent();
        IMutableResourcePool bestPool = null;

        for (IMutableResourcePool pool : pools) {
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }
            Optional<IActivitySetSchedule> schedule = activitySetResourcePoolScheduler
                    .tryScheduleActivitySetForResourcePool(problem, pool, terminationCondition);
            LogUtil.debug(LOGGER, "schedule for pool %s: %s", pool, schedule);
            if (schedule.isPresent()) {
                terminationCondition.updateBestFoundSchedule(schedule.get());
            }
            if (activitySetScheduleEvaluation.isFirstBetterScheduleThanSecond(schedule, best)) {
                best = schedule;
                bestPool = pool;
            }
        }

        if (best.isPresent()) {
            bestPool.getMutableResourceGroup().schedule(best.get().getWorkAssignments());
        }
        return best;
    }
}
