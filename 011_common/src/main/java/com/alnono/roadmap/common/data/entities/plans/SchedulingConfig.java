package com.alnono.roadmap.common.data.entities.plans;

/**
 * Read-only scheduling options; every getter returns a boxed type, so values may be null.
 */
public interface SchedulingConfig {

	/**
	 * Ten years in days: 10 * 365 = 3650, leap days ignored.
	 */
	public static final int PLANNING_HORIZON_DAYS = 10 * 365;

	// Scheduling Options
	/**
	 * Whether to warn when a sprint is exceeded.
	 */
	public Boolean getSprintExceededWarn();

	/**
	 * Whether the sprint constraint is active.
	 */
	public Boolean getHasSprintConstraint();

	/**
	 * Whether synchronized start is enabled.
	 */
	public Boolean getSyncStartEnabled();

	/**
	 * Minimum load for unstructured epics.
	 */
	public Long getMinLoadUnstrEpics();

	/**
	 * The maximum number of resources per story.
	 */
	public Long getMaxResourcesPerStory();

	/**
	 * Planning unit used for scheduling.
	 */
	public String getPlanningUnit();

	/**
	 * Threshold for the scheduling heuristic.
	 */
	public Integer getHeuristicThreshold();

	/**
	 * Defines the global sprint length.
	 */
	public Integer getGlobalSprintLength();

	/**
	 * Defines the default velocity for new teams.
	 */
	public Double getGlobalDefaultVelocity();
}
