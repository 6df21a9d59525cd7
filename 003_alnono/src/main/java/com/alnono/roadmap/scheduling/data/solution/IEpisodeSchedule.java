/*
 * Schedule of one episode, exposing its activity set schedules, unstructured item schedules,
 * violations, warnings and a delay flag, on top of an interval, id, work assignments and release
 * time.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.util.IWorkAssignable;
import com.alnono.util.IIdentifiable;
import com.alnono.util.function.IIntegerInterval;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * An {@link IEpisodeSchedule} contains the schedule results for a
 * {@link IEpisode} and provides access to its scheduled items.
 * 
 */
@Immutable
public interface IEpisodeSchedule extends ITemporarlyActive, IIdentifiable, IWorkAssignable, IHasReleaseTime {

    Set<IActivitySetSchedule> getActivitySetSchedules();

    Set<IUnstructuredItemSchedule> getUnstructuredItemSchedules();

    IEpisode getEpisode();

    Set<IScheduleViolation> getViolations();

    Set<IScheduleWarning> getWarnings();

    boolean isDelayed();

    /**
     * Gives the active interval of the scheduled item with the given id, or absent when none
     * matches.
     */
    Optional<IIntegerInterval> tryGetInterval(String itemId);

}
