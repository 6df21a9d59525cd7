/*
 * Read-only view of one scheduling problem: the backlog of work, the resource groups, the time
 * plan, the stage and processing settings, statistics, and the violations and warnings found for
 * the input.
 */
package com.alnono.roadmap.scheduling.data.problem;

import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.resources.IResourceGroup;
import com.alnono.roadmap.scheduling.data.solution.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;

import java.util.Set;

public interface IRoadmapProblem {

	IBacklog getBacklog();

	Set<IResourceGroup> getResourceGroups();

	ITimePlan getTimePlan();

	IProcessingDefinition getProcessingDefinition();

	Set<IScheduleViolation> getViolations();

	IRoadmapProblemStatistics getRoadmapStatistics();

	Set<IScheduleWarning> getWarnings();
}
