/*
 * Tracks the best activity set schedule seen during a search and turns its end time into an upper
 * bound that later candidates must beat. Fewer work-slot-exceeded warnings win first, then a
 * strictly earlier end decides; the bound is absent until a first schedule is recorded.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;

import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Continues until a schedule could not be found and sets an upper time bound in order to enforce that the new
 * schedule is better than the best one.
 */
@NotThreadSafe
public class BestActivitySetSchedulerTerminationCondition implements IActivitySetSchedulingTerminationCondition {

    private static final Logger LOGGER = LoggerFactory.getLogger(BestActivitySetSchedulerTerminationCondition.class);

    /**
     * Null until the first update; both methods use this to recognise the start of the search.
     */
    private IActivitySetSchedule bestSchedule = null;

    @Override
    public boolean updateBestFoundSchedule(IActivitySetSchedule activitySetSchedule) {
        Preconditions.checkNotNull(activitySetSchedule, "schedule must not be null");
        LOGGER.debug("try update with new schedule: {}", activitySetSchedule);
        if (bestSchedule == null) {
            LOGGER.debug("best schedule was null - update");
            bestSchedule = activitySetSchedule;
            return true;
        } else if (bestSchedule.getWorkSlotExceededWarnings().size() > activitySetSchedule.getWorkSlotExceededWarnings().size()) {
            LOGGER.debug("best schedule has more warnings - update");
            bestSchedule = activitySetSchedule;
            return true;
        } else if (bestSchedule.getWorkSlotExceededWarnings().size() == activitySetSchedule.getWorkSlotExceededWarnings().size()
                && bestSchedule.getEnd() > activitySetSchedule.getEnd()) {
            LOGGER.debug("best schedule has later end time - update");
            bestSchedule = activitySetSchedule;
            return true;
        } else {
            LOGGER.debug("best schedule not updated");
            return false;
        }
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
