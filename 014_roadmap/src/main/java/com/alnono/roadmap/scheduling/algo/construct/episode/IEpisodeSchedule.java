/*
 * Defines the read-only view of one episode's schedule: its child schedules, the episode,
 * violations, warnings and a delay flag. It also inherits time activity, identity, work assignment
 * and release-time behaviour from the extended interfaces.
 */
package com.alnono.roadmap.scheduling.algo.construct.episode;

import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.solution.IActivitySchedule;
import com.alnono.roadmap.scheduling.data.solution.IActivitySetSchedule;
import com.alnono.roadmap.scheduling.data.solution.IHasReleaseTime;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.solution.ITemporarlyActive;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.util.IWorkAssignable;
import com.alnono.util.IIdentifiable;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface IEpisodeSchedule extends ITemporarlyActive, IIdentifiable, IWorkAssignable, IHasReleaseTime
{
    Set<IActivitySetSchedule> getActivitySetSchedules();

    /**
     * Activity schedules from all activity-set schedules, flattened into one set.
     */
    Set<IActivitySchedule> getActivitySchedules();

    Set<IUnstructuredItemSchedule> getUnstructuredItemSchedules();

    IEpisode getEpisode();

    Set<IScheduleViolation> getViolations();

    Set<IScheduleWarning> getWarnings();

    /**
     * True when the schedule ends after the episode's fixed end time.
     */
    boolean isDelayed();
}
