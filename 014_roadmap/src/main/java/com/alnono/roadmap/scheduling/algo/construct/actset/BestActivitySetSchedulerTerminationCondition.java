/*
 * Keeps the best activity-set schedule seen so far and exposes its end time as an upper time bound
 * for further search. updateBestFoundSchedule accepts a candidate when it has fewer
 * work-slot-exceeded warnings, or the same number and an earlier end. getOptionalUpperTimeBound
 * reads the held schedule and stays absent until the first update. The single mutable field is not
 * synchronized.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;

import javax.annotation.concurrent.NotThreadSafe;

@NotThreadSafe
public class BestActivitySetSchedulerTerminationCondition implements IActivitySetSchedulingTerminationCondition
{
    private static final Log LOGGER = Log.with(BestActivitySetSchedulerTerminationCondition.class);

    /**
     * Null until the first call to updateBestFoundSchedule; after that it is replaced but never
     * cleared.
     */
    private IActivitySetSchedule bestSchedule = null;

    @Override
    public boolean updateBestFoundSchedule(IActivitySetSchedule activitySetSchedule)
    {
        Preconditions.checkNotNull(activitySetSchedule, "schedule must not be null");
        LOGGER.debug("try update with new schedule: {}", activitySetSchedule);

        // The first candidate is always accepted, so the bound becomes available after one call.
        if (bestSchedule == null)
        {
            LOGGER.debug("best schedule was null - update");
            bestSchedule = activitySetSchedule;
            return true;
        }

        // first priority are warnings
        if (bestSchedule.getWorkSlotExceededWarnings().size() > activitySetSchedule.getWorkSlotExceededWarnings().size())
        {
            LOGGER.debug("best schedule has more warnings - update");
            bestSchedule = activitySetSchedule;
            return true;
        }

        // second priority is the end time of the schedule
        if (bestSchedule.getWorkSlotExceededWarnings().size() == activitySetSchedule.getWorkSlotExceededWarnings().size()
                && bestSchedule.getEnd() > activitySetSchedule.getEnd())
        {
            LOGGER.debug("best schedule has later end time - update");
            bestSchedule = activitySetSchedule;
            return true;
        }

        // Ties on both warnings and end keep the earlier schedule; e.g. best 2 warnings end 50,
        // candidate 2 warnings end 40 replaces it, while candidate 3 warnings end 10 does not.
        LOGGER.debug("best schedule not updated");
        return false;
    }

    @Override
    public Optional<Integer> getOptionalUpperTimeBound()
    {
        LOGGER.debug("get upper time bound");

        if (bestSchedule == null)
        {
            LOGGER.debug("no time bound available");
            return Optional.absent();
        }

        // Returns the end of the best schedule.
        LOGGER.debug("return time limit: {}", bestSchedule.getEnd());
        return Optional.of(bestSchedule.getEnd());
    }

}
