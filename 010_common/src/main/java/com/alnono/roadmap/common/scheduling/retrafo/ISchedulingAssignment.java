package com.alnono.roadmap.common.scheduling.retrafo;

import org.joda.time.Interval;

/**
 * One resource's work on one item, with its skill, team and release, placed in a sprint.
 */
public interface ISchedulingAssignment
{

	// id of resource
	String getResourceId();

	// id of team
	String getTeamId();

	// id of work item
	String getWorkItemId();

	// id of skill
	String getSkillId();

	// id of release
	String getReleaseId();

	/**
	 * @return the interval in which the work is done
	 */
	Interval getWorkInterval();

	/**
	 * @return the index of the sprint
	 */
	int getSprintIndex();

	/**
	 * @return the amount of work done by the resource
	 */
	double getWorkLoad();

}
