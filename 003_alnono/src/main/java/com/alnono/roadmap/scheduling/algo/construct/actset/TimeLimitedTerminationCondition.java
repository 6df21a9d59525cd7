/*
 * Tracks the best activity-set schedule offered so far and derives from it the upper time bound a
 * search must respect. A schedule ranks higher when it has fewer warnings, and among equal warning
 * counts when it ends earlier. getUpperTimeBound tightens below the problem limit only once the
 * best schedule is warning-free. The state is mutable and unsynchronized, so an instance belongs
 * to a single search.
 */
package com.alnono.roadmap.scheduling.algo.construct.actset;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.util.LogUtil;

import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * The base {@link IActivitySetSchedulingTerminationCondition}.
 */
@NotThreadSafe
public class TimeLimitedTerminationCondition implements IActivitySetSchedulingTerminationCondition {

  private static final Log LOGGER = Log.with(TimeLimitedTerminationCondition.class);

  /**
   * Null until the first non-null schedule is offered; afterwards replaced only on strict
   * improvement.
   */
  private IActivitySetSchedule bestSchedule = null;
  private final int problemLimit;

  public TimeLimitedTerminationCondition(int timeLimit) {
    Preconditions.checkArgument(timeLimit >= 0, "time limit must not be negative");
    this.problemLimit = timeLimit;
  }

  @Override
  public boolean updateBestFoundSchedule(@Nullable IActivitySetSchedule activitySetSchedule) {
    // A null candidate never replaces the best schedule and leaves the bound unchanged.
    if (activitySetSchedule == null) {
      return false;
    }

    LogUtil.debug(LOGGER, "try update with new schedule: %s", activitySetSchedule);

    // Example: a best with 2 warnings is replaced by a candidate with 1 warning even if that
    // candidate ends later; with equal warnings, an equal end keeps the existing best, so the
    // earlier-found schedule wins ties.
    if (bestSchedule == null) {
      LogUtil.debug(LOGGER, "best schedule was null - update");
      bestSchedule = activitySetSchedule;
      return true;
    } else if (bestSchedule.getWarnings().size() > activitySetSchedule.getWarnings().size()) {
      LogUtil.debug(LOGGER, "best schedule has more warnings - update");
      bestSchedule = activitySetSchedule;
      return true;
    } else if (bestSchedule.getWarnings().size() == activitySetSchedule.getWarnings().size()
        && bestSchedule.getEnd() > activitySetSchedule.getEnd()) {
      LogUtil.debug(LOGGER, "best schedule has later end time - update");
      bestSchedule = activitySetSchedule;
      return true;
    }

    LogUtil.debug(LOGGER, "best schedule not updated");
    return false;
  }

  @Override
  public int getUpperTimeBound() {
    if (bestSchedule == null || !bestSchedule.getWarnings().isEmpty()) {
      // without a warning-free schedule so far, just use the problem limit
      return problemLimit;
    }

    // Example: a warning-free best ending at 40 with a problem limit of 50 yields 40, while one
    // ending at 60 yields 50, so the bound never exceeds the limit.
    return Math.min(bestSchedule.getEnd(), problemLimit);
  }
}
