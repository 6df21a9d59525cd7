package com.alnono.roadmap.common.scheduling.retrafo;

import org.joda.time.Interval;

/**
 * An assignment of work in the solution context. This means, the resource time slot is converted to some DateTime
 * representations.
 * 
 *
 */
public interface ISchedulingAssignment {

	String getResourceId();
	
	String getTeamId();

	String getWorkItemId();

	String getSkillId();

	String getReleaseId();

	/**
	 * Covers whole UTC days, from midnight of the first day to the last millisecond of the last
	 * day.
	 */
	Interval getWorkInterval();

	double getWorkLoad();

}
