package com.alnono.roadmap.scheduling.data.problem;

import com.alnono.roadmap.scheduling.data.annotation.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;

import java.util.Set;

/**
 * Full input of a scheduling run: work, resource groups, time plan, processing settings and
 * statistics, plus warnings and violations raised on it.
 */
public interface IRoadmapProblem {

	/**
	 * @return Gets the backlog of the problem.
	 */
	IBacklog getBacklog();

	/**
	 * @return Gets the set of resource groups of the problem.
	 */
	Set<IResourceGroup> getResourceGroups();

	/**
	 * @return Gets the time plan for the problem.
	 */
	ITimePlan getTimePlan();

	/**
	 * @return Gets the processing definition for the problem.
	 */
	IProcessingDefinition getProcessingDefinition();
	
	/**
	 * @return Gets the statistics of the scheduling problem.
	 */
	IRoadmapProblemStatistics getRoadmapStatistics();
	
	/**
	 * @return Gets the warnings of the scheduling problem.
	 */
	Set<IScheduleWarning> getWarnings();

	/**
	 * @return Gets the violations of the scheduling problem.
	 */
	Set<IScheduleViolation> getViolations();
	
}
