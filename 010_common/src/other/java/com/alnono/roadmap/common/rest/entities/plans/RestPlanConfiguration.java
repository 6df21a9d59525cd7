/*
 * Holds a plan's settings as a JAXB-bound config element and serves them through
 * IPlanConfiguration. The main constructor takes every setting as a nullable argument and replaces
 * most nulls with a fixed default. The persistence constructor feeds it from an
 * AOPlanConfiguration, and getDefaultConfiguration feeds it all nulls. The working days are kept
 * as a bit mask in workDaysInWeek and turned into a RestWeekdayConfiguration on construction, or
 * lazily in getWeekdayConfiguration if still missing. templateType and weekdayConfiguration carry
 * no XmlElement, so they are not part of the XML.
 */
package com.alnono.roadmap.common.rest.entities.plans;

import com.google.common.base.Objects;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.plans.LinkingMode;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.plans.TrackerType;
import com.alnono.roadmap.common.data.entities.plans.WeekdayConfiguration;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfiguration;
import com.alnono.roadmap.common.rest.services.common.SchedulingRelevantPatch;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "config")
@XmlAccessorType(XmlAccessType.NONE)
public class RestPlanConfiguration implements IPlanConfiguration {
	@XmlElement
	@SchedulingRelevantPatch
	private Boolean enableSprintExceededWarnings;

	@XmlElement
	@SchedulingRelevantPatch
	private Boolean hasSprintConstraint;

	@XmlElement
	@SchedulingRelevantPatch
	private Boolean isSyncDependeeStartEnabled;

	@XmlElement
	@SchedulingRelevantPatch
	private Long minimumLoadForUnstructuredEpics;

	@XmlElement
	@SchedulingRelevantPatch
	private Integer maxAssignableResourcesPerStory;

	@XmlElement
	@SchedulingRelevantPatch
	private String planningUnit;

	@XmlElement
	@SchedulingRelevantPatch
	private Integer globalSprintLength;

	@XmlElement
	@SchedulingRelevantPatch
	private Double globalDefaultVelocity;

	@XmlElement
	@SchedulingRelevantPatch
	private Double defaultStoryEstimate;

	@XmlElement
	@SchedulingRelevantPatch
	private Double defaultEpicEstimate;

	@XmlElement
	@SchedulingRelevantPatch
	private Integer heuristicThreshold;

	@XmlElement
	@SchedulingRelevantPatch
	private Double hoursPerDay;

	@XmlElement
	@SchedulingRelevantPatch
	private Integer workDaysInWeek;

	@XmlElement
	private String linkingMode;

	/**
	 * The mode for synchronizing epics.
	 */
	@XmlElement
	private String epicSyncMode;

	/**
	 * The mode for synchronizing stories.
	 */
	@XmlElement
	private String storySyncMode;

	/*
	 * The mode for synchronizing initiatives.
	 */
	@XmlElement
	private String initiativeSyncMode;

	@XmlElement
	private Integer backlogRecordLimit;

	@XmlElement
	private Integer importLimit;

	@XmlElement
	private String progressTrackerType;

	@XmlElement
	private Boolean progressCompletedIfResolved;

	@XmlElement
	private Boolean progressDisplayUnestimated;

	@XmlElement
	private String progressManualFieldName;

	@XmlElement
	private String progressStorySubtaskMode;

	/**
	 * Package-private and filled only by setNonWorkingDays or by unmarshalling; no constructor
	 * sets it, so it is null until then.
	 */
	@XmlElement
	List<RestNonWorkingDay> nonWorkingDays;

	/**
	 * Not bound to XML, so an unmarshalled instance has null here, and getTemplateType then
	 * returns null.
	 */
	private PlanTemplate templateType;
    
    /**
     * Cached view of workDaysInWeek. It is also unbound, so after unmarshalling it is rebuilt
     * lazily in getWeekdayConfiguration.
     */
    private WeekdayConfiguration weekdayConfiguration;

	/**
	 * Used for unmarshalling and by subclasses. It applies no defaults, so every field is null
	 * until XML or the setters fill it.
	 */
	protected RestPlanConfiguration() {

	}

	@SuppressWarnings( "checkstyle:ParameterNumber")
	public RestPlanConfiguration(Boolean enableSprintExceededWarnings, Boolean hasSprintConstraint, Boolean isSyncDependeeStartEnabled,
			Long minimumLoadForUnstructuredEpics, Integer maxAssignableResourcesPerStory, String planningUnit, Integer heuristicThreshold,
            Integer globalSprintLength, Double globalDefaultVelocity, String linkingMode, String epicSyncMode, String storySyncMode,
            String initiativeSyncMode, PlanTemplate templateType, Integer backlogRecordLimit, Integer importLimit, String progressTrackerType,
            Boolean progressCompletedIfResolved, Boolean progressDisplayUnestimated, String progressManualFieldName,
            String progressStorySubtaskMode, Double defaultStoryEstimate,  Double defaultEpicEstimate,  Double hoursPerDay,  Integer workDaysPerWeek) {
		super();

		// Guava's firstNonNull returns the argument when it is not null and the fallback
		// otherwise. Every fallback here is a non-null constant, so these lines cannot throw. For
		// example, a null globalSprintLength becomes 2, while a supplied 3 is kept.
		this.enableSprintExceededWarnings = Objects.firstNonNull(enableSprintExceededWarnings, false);
		this.hasSprintConstraint = Objects.firstNonNull(hasSprintConstraint, true);
		this.isSyncDependeeStartEnabled = Objects.firstNonNull(isSyncDependeeStartEnabled, false);
		this.minimumLoadForUnstructuredEpics = Objects.firstNonNull(minimumLoadForUnstructuredEpics, (long) 5);
		this.maxAssignableResourcesPerStory = Objects.firstNonNull(maxAssignableResourcesPerStory, 5);
		this.planningUnit = Objects.firstNonNull(planningUnit, PlanningUnit.DAYS.toString());
		this.globalSprintLength = Objects.firstNonNull(globalSprintLength, 2);
		this.globalDefaultVelocity = Objects.firstNonNull(globalDefaultVelocity, 50.0);
		this.heuristicThreshold = Objects.firstNonNull(heuristicThreshold, 1000);
        this.linkingMode = Objects.firstNonNull(linkingMode, LinkingMode.MultipleProjects.toString());
        this.epicSyncMode = Objects.firstNonNull(epicSyncMode, "bidirectional"); 
        this.storySyncMode = Objects.firstNonNull(storySyncMode, "none");
        this.initiativeSyncMode = Objects.firstNonNull(initiativeSyncMode, "bidirectional");
        this.templateType = Objects.firstNonNull(templateType, PlanTemplate.BLANK);
        this.backlogRecordLimit = Objects.firstNonNull(backlogRecordLimit, 500);
        this.importLimit = Objects.firstNonNull(importLimit, 100);
        this.progressTrackerType = Objects.firstNonNull(progressTrackerType, TrackerType.TimeBased.toString());
        this.progressCompletedIfResolved = Objects.firstNonNull(progressCompletedIfResolved, true);
        this.progressDisplayUnestimated = Objects.firstNonNull(progressDisplayUnestimated, false); 
        // progressManualFieldName and, further down, both default estimates are copied without a
        // fallback, so they stay null when not given.
        this.progressManualFieldName = progressManualFieldName;
        this.progressStorySubtaskMode = Objects.firstNonNull(progressStorySubtaskMode, "resolved");
        this.defaultStoryEstimate = defaultStoryEstimate;
        this.defaultEpicEstimate = defaultEpicEstimate;
		this.hoursPerDay = Objects.firstNonNull(hoursPerDay, 8.0);
		// The weekday mask defaults to the integer form of the MON_TO_FRI constant. The derived
		// weekdayConfiguration is built right away from whichever mask was chosen.
		this.workDaysInWeek = Objects.firstNonNull(workDaysPerWeek, WeekdayConfiguration.MON_TO_FRI.toInteger());
        this.weekdayConfiguration = RestWeekdayConfiguration.fromInteger(this.workDaysInWeek);
	}
	
	/**
	 * Maps each stored setting onto the matching argument of the main constructor, so missing
	 * stored values pick up the same defaults as a new plan.
	 */
	public RestPlanConfiguration(AOPlanConfiguration planConfiguration) {

		// The argument order must follow the main constructor exactly, because several
		// neighbouring parameters share a type and a swap would still compile. The tracker type is
		// passed as its string form, with null kept as null, and getAOWeekdayConfig supplies the
		// integer weekday mask.
		this(
			planConfiguration.getSprintExceededWarn(),
			planConfiguration.getHasSprintConstraint(),
			planConfiguration.getSyncStartEnabled(),
			planConfiguration.getMinLoadUnstrEpics(),
			planConfiguration.getMaxResourcesPerStory(),
			planConfiguration.getPlanningUnit(),
			planConfiguration.getHeuristicThreshold(),
			planConfiguration.getGlobalSprintLength(),
			planConfiguration.getGlobalDefaultVelocity(),
			planConfiguration.getLinkingMode(),
			planConfiguration.getEpicSyncMode(),
			planConfiguration.getStorySyncMode(),
			planConfiguration.getInitiativeSyncMode(),
			tryParsePlanTemplate(planConfiguration),
			planConfiguration.getBacklogRecordLimit(),
			planConfiguration.getImportLimit(),
			planConfiguration.getProgressTrackerType() != null ? planConfiguration.getProgressTrackerType().toString():null,
			planConfiguration.getProgCmpltIfRslvd(),
			planConfiguration.getProgDsplUnestRtio(),
			planConfiguration.getProgFieldName(),
			planConfiguration.getProgStrySubTaskMode(),
			planConfiguration.getDefaultStoryEstimate(),
			planConfiguration.getDefaultEpicEstimate(),
			planConfiguration.getHoursPerDay(),
			planConfiguration.getAOWeekdayConfig()
		);
	}
	
	/**
	 * Returns null instead of calling PlanTemplate.parse when no template type is stored; the main
	 * constructor then turns that null into BLANK.
	 */
	private static PlanTemplate tryParsePlanTemplate(AOPlanConfiguration planConfiguration) {
		PlanTemplate templateType = null;
		if(planConfiguration.getTemplateType() != null) {
			templateType = PlanTemplate.parse(planConfiguration.getTemplateType());
		}
		return templateType;
	}

	/**
	 * Passes null for all 25 settings, so every defaulted field takes its fallback and the three
	 * undefaulted ones stay null. Each call returns a new instance.
	 */
	public static RestPlanConfiguration getDefaultConfiguration() {
		return new RestPlanConfiguration(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
				null, null, null, null);
	}

    @Override
    public String getTemplateType() {
    	// The template is null only on instances built without the main constructor, such as
    	// unmarshalled ones, because the main constructor always sets one.
    	if(this.templateType != null) {
    		return this.templateType.toString();
    	}
        return null;
    }

	@Override
	public Boolean getSprintExceededWarn() {
		return enableSprintExceededWarnings;
	}

	@Override
	public Boolean getHasSprintConstraint() {
		return hasSprintConstraint;
	}

	@Override
	public Long getMinLoadUnstrEpics() {
		return minimumLoadForUnstructuredEpics;
	}

	@Override
	public Integer getMaxResourcesPerStory() {
		return maxAssignableResourcesPerStory;
	}

	@Override
	public String getPlanningUnit() {
		return planningUnit;
	}

	@Override
	public Integer getHeuristicThreshold() {
		return heuristicThreshold;
	}

	@Override
	public Integer getGlobalSprintLength() {
		return globalSprintLength;
	}

	@Override
	public Double getGlobalDefaultVelocity() {
		return globalDefaultVelocity;
	}

	@Override
	public Double getHoursPerDay() {
		return this.hoursPerDay;
	}

	@Override
	public WeekdayConfiguration getWeekdayConfiguration() {
		// Builds the weekday view only when it is missing and a mask exists, for example after
		// unmarshalling. With no mask, it returns null.
		if ((this.weekdayConfiguration == null) && (this.workDaysInWeek != null)) {
            this.weekdayConfiguration = RestWeekdayConfiguration.fromInteger(this.workDaysInWeek);
        }
		return this.weekdayConfiguration;
	}

	@Override
	public String getLinkingMode() {
		return linkingMode;
	}

	@Override
	public String getEpicSyncMode() {
		return epicSyncMode;
	}

	@Override
	public String getStorySyncMode() {
		return storySyncMode;
	}

    @Override
    public String getInitiativeSyncMode() {
        return initiativeSyncMode;
    }

	@Override
	public Integer getBacklogRecordLimit() {
		return backlogRecordLimit;
	}

	@Override
	public Integer getImportLimit() {
		return importLimit;
	}

	@Override
	public TrackerType getProgressTrackerType() {
		// The string is kept as given and parsed with TrackerType.fromString on each call; null is
		// returned without parsing.
		if(progressTrackerType == null) {
			return null;
		}
		return TrackerType.fromString(progressTrackerType);
	}

	@Override
	public Boolean getProgCmpltIfRslvd() {
		return progressCompletedIfResolved;
	}

	@Override
	public Boolean getProgDsplUnestRtio() {
		return progressDisplayUnestimated;
	}

	@Override
	public String getProgFieldName() {
		return progressManualFieldName;
	}

	@Override
	public String getProgStrySubTaskMode() {
		return progressStorySubtaskMode;
	}

	@Override
	public Boolean getSyncStartEnabled() {
		return isSyncDependeeStartEnabled;
	}
	
	@Override
	public Double getDefaultStoryEstimate() {
		return this.defaultStoryEstimate;
	}
	
	@Override
	public Double getDefaultEpicEstimate() {
		return this.defaultEpicEstimate;
	}

	public void setNonWorkingDays(List<RestNonWorkingDay> nonWorkingDays) {
		this.nonWorkingDays = nonWorkingDays;
	}

	public List<RestNonWorkingDay> getNonWorkingDays() {
		return nonWorkingDays;
	}

	/**
	 * Replaces the mode after construction without a fallback, so passing null leaves the field
	 * null.
	 */
	public void setEpicSyncMode(String mode) {
		this.epicSyncMode = mode;
	}

	public void setStorySyncMode(String mode) {
		this.storySyncMode = mode;
	}

	/**
	 * Changes only workDaysInWeek. getWeekdayConfiguration uses the new mask only if no weekday
	 * view has been built yet.
	 */
	protected void setWorkDaysInWeek(Integer wdiw) {
		this.workDaysInWeek = wdiw;
	}

}
