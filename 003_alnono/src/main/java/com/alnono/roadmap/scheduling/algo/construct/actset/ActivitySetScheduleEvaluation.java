package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;

/**
 * Evaluates activity set schedules based on feasibility, work slot exceeding warnings and end time.
 */
public class ActivitySetScheduleEvaluation implements IActivitySetScheduleEvaluation {

    @Override
    public boolean isFirstBetterScheduleThanSecond(Optional<IActivitySetSchedule> first, Optional<IActivitySetSchedule> second) {
        Preconditions.checkNotNull(first, "schedule must not be null");
        Preconditions.checkNotNull(second, "schedule must not be null");
        if (!first.isPresent()) {
            // in this case it can never be better than the second
            return false;
        }
        if (!second.isPresent()) {
            // in this case first is by definition better
            return true;
        }
        // Warnings count only for work-slot-strict groups, so two schedules in non-strict groups
        // are compared by end time alone.
        int firstWarningCount = getCountingWarningsFor(first.get());
        int secondWarningCount = getCountingWarningsFor(second.get());
        if (firstWarningCount < secondWarningCount) {
            return true;
        } else if (secondWarningCount < firstWarningCount) {
            return false;
        }
        // On equal warning counts only a strictly earlier end wins; an equal end means first is
        // not better, so ties keep the second.
        if (first.get().getEnd() >= second.get().getEnd()) {
            return false;
        } else {
            return true;
        }
    }

    private int getCountingWarningsFor(IActivitySetSchedule schedule) {
        if (!schedule.getResourceGroup().isWorkSlotStrict()) {
            return 0;
        }
        return schedule.getWarnings().size();
    }

}
