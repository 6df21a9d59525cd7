/*
 * Declares the schedule of a whole roadmap: episode schedules, item schedules, violations,
 * warnings, an analysis end time, and work assignments looked up by resource and slot index.
 */
package com.alnono.roadmap.scheduling.data.solution;

import com.alnono.roadmap.scheduling.data.annotation.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.util.IWorkAssignable;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public interface IRoadmapSchedule extends ITemporarlyActive, IWorkAssignable
{

	/**
	 * The return type is LinkedHashSet, which iterates in insertion order, so callers can rely on
	 * the priority ordering.
	 */
	LinkedHashSet<IEpisodeSchedule> getEpisodeSchedulesPrioOrdered();

    Set<IActivitySetSchedule> getActivitySetSchedules();

    Set<IUnstructuredItemSchedule> getEpisodeWiseUnstructuredItemSchedules();

	Set<IScheduleViolation> getViolations();

    Set<IScheduleWarning> getWarnings();
    
    int getAnalysisEndTime();

	Set<IWorkAssignment> getWorkAssignmentsForResourceInSlot(String resourceId, int slotIndex);

}
