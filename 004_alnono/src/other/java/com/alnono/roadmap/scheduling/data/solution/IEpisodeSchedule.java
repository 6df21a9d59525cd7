/*
 * Declares the read side of an episode's schedule: its item schedules of both kinds, the episode,
 * violations, warnings, a delay flag, and a lookup from item id to the interval that item
 * occupies.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.util.IWorkAssignable;
import com.alnono.util.IIdentifiable;
import com.alnono.util.function.IIntegerInterval;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface IEpisodeSchedule extends ITemporarlyActive, IIdentifiable, IWorkAssignable, IHasReleaseTime
{

	Set<IActivitySetSchedule> getActivitySetSchedules();

	Set<IUnstructuredItemSchedule> getUnstructuredItemSchedules();

	IEpisode getEpisode();

	Set<IScheduleViolation> getViolations();

    Set<IScheduleWarning> getWarnings();

    boolean isDelayed();

	/**
	 * Gives absent when no item with that id is scheduled in the episode.
	 */
	Optional<IIntegerInterval> tryGetInterval(String itemId);

}
