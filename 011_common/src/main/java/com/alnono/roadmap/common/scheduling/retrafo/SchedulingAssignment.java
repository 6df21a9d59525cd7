/*
 * Immutable value for one work assignment in user terms. It holds the ids of team, resource, work
 * item, skill and release, the assigned work amount, a calendar interval and the sprint index. It
 * can be built from raw values, or straight from an IWorkAssignment plus an interval that is
 * already converted.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.alnono.roadmap.scheduling.data.solution.IWorkAssignment;

import javax.annotation.concurrent.Immutable;

import org.joda.time.Interval;

@Immutable
class SchedulingAssignment implements ISchedulingAssignment {

	private final String resourceId;
	private final String workItemId;
	private final String skillId;
	private final String releaseId;
	private final double workLoad;
	private final Interval workInterval;
	private final String teamId;
	private final int sprintIndex;

	/**
	 * Reads the ids from the assignment's resource group, resource, resource type and project
	 * episode, and the sprint index from its work slot; each of those must be non-null or the call
	 * fails. The interval is taken as given, not derived from the slot.
	 */
	public SchedulingAssignment(IWorkAssignment workAssignment, Interval workInterval) {
		this(workAssignment.getResourceGroup().getId(), workAssignment.getResource().getId(), workAssignment.getItemId(),
				workAssignment.getResourceType().getId(), workAssignment.getProjectEpisode().getId(),
				workAssignment.getAssignedWorkUnits(), workInterval, workAssignment.getWorkSlot().getIndex());
	}

	public SchedulingAssignment(String teamId, String resourceId, String workItemId, String skillId, String releaseId,
			double workLoad, Interval workInterval, int sprintIndex) {
		this.teamId = teamId;
		this.resourceId = resourceId;
		this.workItemId = workItemId;
		this.skillId = skillId;
		this.releaseId = releaseId;
		this.workLoad = workLoad;
		this.workInterval = workInterval;
		this.sprintIndex = sprintIndex;
	}

	@Override
	public String getResourceId() {
		return resourceId;
	}

	@Override
	public String getWorkItemId() {
		return workItemId;
	}

	@Override
	public String getSkillId() {
		return skillId;
	}

	@Override
	public String getReleaseId() {
		return releaseId;
	}

	@Override
	public double getWorkLoad() {
		return workLoad;
	}

	@Override
	public int getSprintIndex() {
		return sprintIndex;
	}

	@Override
	public String getTeamId() {
		return teamId;
	}

	@Override
	public Interval getWorkInterval() {
		return workInterval;
	}

	@Override
	public String toString() {
		return "SchedulingAssignment [resourceId=" + resourceId + ", workItemId=" + workItemId + ", skillId=" + skillId
				+ ", releaseId=" + releaseId + ", workLoad=" + workLoad + ", workInterval=" + workInterval + "]";
	}


}
