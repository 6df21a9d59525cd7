package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * A termination condition that keeps the best activity set schedule found so far and offers its end as upper time bound.
 *
 */
@NotThreadSafe
public class BestActivitySetSchedulerTerminationCondition implements IActivitySetSchedulingTerminationCondition {

    private static final Log LOGGER = Log.with(BestActivitySetSchedulerTerminationCondition.class);

    private IActivitySetSchedule bestSchedule = null;

    /**
     * Returns true only when the given schedule replaces the kept one. The first schedule offered
     * is always kept.
     */
    @Override
    public boolean updateBestFoundSchedule(IActivitySetSchedule activitySetSchedule) {
        Preconditions.checkNotNull(activitySetSchedule, "schedule must not be null");

        LOGGER.debug("try update with new schedule: {}", activitySetSchedule);

        if (bestSchedule == null) {
            LOGGER.debug("best schedule was null - update");
            bestSchedule = activitySetSchedule;
            return true;
        }

        // Fewer work slot warnings wins regardless of end time, so this check must stay before the
        // end comparison.
        if (bestSchedule.getWorkSlotExceededWarnings().size() > activitySetSchedule.getWorkSlotExceededWarnings().size()) {
            LOGGER.debug("best schedule has more warnings - update");
            bestSchedule = activitySetSchedule;
            return true;
        }

        // Applies only when both schedules have the same number of warnings. Only a strictly earlier
        // end replaces the best, so ties keep the existing one.
        if (bestSchedule.getWorkSlotExceededWarnings().size() == activitySetSchedule.getWorkSlotExceededWarnings().size()
                && bestSchedule.getEnd() > activitySetSchedule.getEnd()) {
            LOGGER.debug("best schedule has later end time - update");
            bestSchedule = activitySetSchedule;
            return true;
        }

        LOGGER.debug("best schedule not updated");
        return false;
    }

    @Override
    public Optional<Integer> getOptionalUpperTimeBound() {
        LOGGER.debug("get upper time bound");

        if (bestSchedule == null) {
            LOGGER.debug("no time bound available");
            return Optional.absent();
        } else {
            LOGGER.debug("return time limit: {}", bestSchedule.getEnd());
            return Optional.of(bestSchedule.getEnd());
        }
    }

}
