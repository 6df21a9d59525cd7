package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;

/**
 * Compares two candidate schedules of the same activity set.
 */
public interface IActivitySetScheduleEvaluation {

    /**
     * @return true if the first schedule is strictly better than the second
     */
    boolean isFirstBetterScheduleThanSecond(Optional<IActivitySetSchedule> first, Optional<IActivitySetSchedule> second);

}
