/*
 * Shared constant defaults: weekly availability, sprint length in weeks, work days per week, and a
 * fallback velocity.
 */
package com.alnono.roadmap.common.scheduling.trafo;

public class TransformationConstants {

	public static final double DEFAULT_WEEKLY_AVAILABILITY = 40.;
	public static final int DEFAULT_SPRINT_WEEKS = 2;
	public static final int DEFAULT_WORK_DAYS_PER_WEEK = 5;

	public static final double FALLBACK_VELOCITY = 40.;

}
