/*
 * Holds the parts of a scheduling problem: the backlog, resource groups, time plan, processing
 * definition and statistics. The constructor rejects any null part with a NullPointerException
 * naming it. Warnings and violations are not stored here; each call reads them from the backlog.
 */
package com.alnono.roadmap.scheduling.data.problem;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.annotation.IScheduleWarning;
import com.alnono.roadmap.scheduling.data.group.IResourceGroup;
import com.alnono.roadmap.scheduling.data.processing.IProcessingDefinition;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IBacklog;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

@Immutable
public class RoadmapProblem implements IRoadmapProblem {

	private final IBacklog backlog;
	private final Set<IResourceGroup> resourceGroups;
	private final ITimePlan timePlan;
	private final IProcessingDefinition processingDefinition;
	private final IRoadmapProblemStatistics statistics;

	public RoadmapProblem(IBacklog backlog, Set<IResourceGroup> resourceGroups, ITimePlan timePlan,
			IProcessingDefinition processingDefinition, IRoadmapProblemStatistics statistics) {
		Preconditions.checkNotNull(backlog, "backlog must not be null");
		Preconditions.checkNotNull(resourceGroups, "resource groups must not be null");
		Preconditions.checkNotNull(timePlan, "time plan definition must not be null");
		Preconditions.checkNotNull(processingDefinition, "processing definition must not be null");
		Preconditions.checkNotNull(statistics, "roadmap statistics must not be null");

		this.backlog = backlog;
		// Wraps the caller's set in an unmodifiable view rather than copying it, so callers cannot
		// add or remove groups through this object, but later changes to the original set still
		// show through.
		this.resourceGroups = Collections.unmodifiableSet(resourceGroups);
		this.timePlan = timePlan;
		this.processingDefinition = processingDefinition;
		this.statistics = statistics;
	}

	@Override
	public IBacklog getBacklog() {
		return backlog;
	}

	@Override
	public Set<IResourceGroup> getResourceGroups() {
		return resourceGroups;
	}

	@Override
	public ITimePlan getTimePlan() {
		return timePlan;
	}

	@Override
	public IProcessingDefinition getProcessingDefinition() {
		return processingDefinition;
	}

	@Override
	public Set<IScheduleViolation> getViolations() {
		// Read from the backlog on every call, so the result follows the backlog's current state
		// instead of a value captured at construction.
		return backlog.getViolations();
	}

	@Override
	public Set<IScheduleWarning> getWarnings() {
		return backlog.getWarnings();
	}

	@Override
	public IRoadmapProblemStatistics getRoadmapStatistics() {
		return statistics;
	}

}
