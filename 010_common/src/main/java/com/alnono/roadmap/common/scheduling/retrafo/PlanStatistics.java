/*
 * Immutable-annotated IScheduleStatistics holding sets of sprint and release statistics. The
 * constructor wraps both in unmodifiable views, so getter callers cannot change them, while later
 * changes to the original sets stay visible. A null set makes Collections.unmodifiableSet throw
 * NullPointerException.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
class PlanStatistics implements IScheduleStatistics
{

    private final Set<ISprintData> sprintStatistics;
    private final Set<IReleaseStatistics> releaseStatistics;

    PlanStatistics(Set<ISprintData> sprintStatistics, Set<IReleaseStatistics> releaseStatistics)
    {
        this.sprintStatistics = Collections.unmodifiableSet(sprintStatistics);
        this.releaseStatistics = Collections.unmodifiableSet(releaseStatistics);
    }

    @Override
    public Set<ISprintData> getSprintStatistics()
    {
        return sprintStatistics;
    }

    @Override
    public Set<IReleaseStatistics> getReleaseStatistics()
    {
        return releaseStatistics;
    }
}
