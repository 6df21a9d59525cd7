package com.alnono.roadmap.common.data.entities.plans;

/**
 * Every getter returns a boxed type or String, so any setting can be null.
 */
public interface IPlanConfiguration extends SchedulingConfig {

	/**
	 * getPlanningUnit returns a plain String; nothing in the type limits it to these two values.
	 */
	public static final String PLANNING_UNIT_DAYS = "days";

	public static final String PLANNING_UNIT_HOURS = "hours";

	/**
	 * Synchronization configuration: disabled.
	 */
	public static final String SYNC_MODE_NONE = "none";

	/**
	 * Synchronization configuration: roadmap to jira items only.
	 */
	public static final String SYNC_MODE_ROADMAPS_TO_JIRA = "rm-to-jira";

	/**
	 * Synchronization configuration: bidirectional
	 */
	public static final String SYNC_MODE_BIDIRECTIONAL = "bidirectional";

	public abstract String getTemplateType();

	public abstract Boolean getSprintExceededWarn();

	public abstract Boolean getHasSprintConstraint();

	public abstract Boolean getSyncStartEnabled();

	public abstract Long getMinLoadUnstrEpics();

	public abstract Long getMaxResourcesPerStory();

	public abstract String getPlanningUnit();

	public abstract Integer getHeuristicThreshold();

	/**
	 * @return the global sprint length.
	 */
	public abstract Integer getGlobalSprintLength();

	/**
	 * @return the global default velocity.
	 */
	public abstract Double getGlobalDefaultVelocity();

	/**
	 * The sync mode getters return plain strings; the SYNC_MODE constants above are not enforced
	 * by the type.
	 */
	public abstract String getEpicSyncMode();

	public abstract String getStorySyncMode();

	public abstract String getInitiativeSyncMode();

	public abstract String getLinkingMode();

	/**
	 * @return Number of items displayed in the backlog.
	 */
	public abstract Integer getBacklogRecordLimit();

	Integer getImportLimit();

	/**
	 * How the progress of linked issues is measured.
	 */
	TrackerType getProgressTrackerType();

	Boolean getProgCmpltIfRslvd();

	Boolean getProgDsplUnestRtio();

	String getProgFieldName();

	String getProgStrySubTaskMode();

	Double getHoursPerDay();

	/**
	 * Whether the sync with linked issues writes the title, the description and the estimates.
	 */
	Boolean getSyncSummary();

	Boolean getSyncDescription();

	Boolean getSyncEstimates();
}
