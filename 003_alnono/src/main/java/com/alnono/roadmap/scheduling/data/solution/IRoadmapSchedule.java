package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.util.IWorkAssignable;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

/**
 * An {@link IRoadmapSchedule} contains a scheduling solution of
 * {@link IEpisode}s.
 * 
 */
@Immutable
public interface IRoadmapSchedule extends ITemporarlyActive, IWorkAssignable {

	/**
	 * @return {@link IEpisodeSchedule}s for the {@link IEpisode}s
	 *         [prioOrdered]
	 */
	LinkedHashSet<IEpisodeSchedule> getEpisodeSchedulesPrioOrdered();

	/**
	 * Returned as a plain Set, unlike the episode schedules, so no priority order is implied.
	 */
	Set<IActivitySetSchedule> getActivitySetSchedules();

	Set<IUnstructuredItemSchedule> getEpisodeWiseUnstructuredItemSchedules();

	Set<IScheduleViolation> getViolations();

	Set<IScheduleWarning> getWarnings();

}
