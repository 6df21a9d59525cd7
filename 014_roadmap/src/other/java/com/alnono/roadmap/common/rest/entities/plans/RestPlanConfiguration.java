/*
 * Holds a plan's configuration as a JAXB-bound object and fills each unset setting with a fixed
 * default. Instances come from the full positional constructor, from a stored AOPlanConfiguration,
 * from getDefaultConfiguration with every argument null, or from JAXB through the no-argument
 * constructor, which applies no defaults. The getters mostly return fields directly. Template and
 * tracker type are converted between enum and string, and the weekday configuration is derived
 * from the integer workDaysInWeek and cached until setWorkDaysInWeek clears it.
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

    @SchedulingRelevantPatch
    @XmlElement
    private Boolean enableSprintExceededWarnings;

    @SchedulingRelevantPatch
    @XmlElement
    private Boolean hasSprintConstraint;

    /**
     * Exposed through getSyncStartEnabled and defaulted to false by the constructor.
     */
    @SchedulingRelevantPatch
    @XmlElement
    private Boolean isSyncDependeeStartEnabled;

    @SchedulingRelevantPatch
    @XmlElement
    private Long minimumLoadForUnstructuredEpics;

    @SchedulingRelevantPatch
    @XmlElement
    private Integer maxAssignableResourcesPerStory;

    /**
     * Values have to match between {@code PlanningUnit.java}. Defaults to using days as planning unit
     */
    @SchedulingRelevantPatch
    @XmlElement
    private String planningUnit;

    @SchedulingRelevantPatch
    @XmlElement
    private Integer globalSprintLength;

    @SchedulingRelevantPatch
    @XmlElement
    private Double globalDefaultVelocity;

    /**
     * Unlike most fields, the two default estimates get no fallback in the constructor and stay
     * null when not given.
     */
    @SchedulingRelevantPatch
    @XmlElement
    private Double defaultStoryEstimate;

    @SchedulingRelevantPatch
    @XmlElement
    private Double defaultEpicEstimate;

    @SchedulingRelevantPatch
    @XmlElement
    private Integer heuristicThreshold;

    @SchedulingRelevantPatch
    @XmlElement
    private Double hoursPerDay;
    
    /**
     * NOTE: values are taken from WeekdayConfiguration
     */
    @SchedulingRelevantPatch
    @XmlElement
    private Integer workDaysInWeek;

    /**
     * Values are taken from linking mode, defaults to multiple projects
     */
    @XmlElement
    private String linkingMode;

    @XmlElement
    private Integer backlogRecordLimit;

    @XmlElement
    private Integer importLimit;

    /**
     * Values taken from TrackerType, default to TimeBased
     */
    @XmlElement
    private String progressTrackerType;

    @XmlElement
    private Boolean progressCompletedIfResolved;

    @XmlElement
    private Boolean progressDisplayUnestimated;

    /**
     * Passed through the constructor unchanged, so it is null unless given.
     */
    @XmlElement
    private String progressManualFieldName;

    @XmlElement
    private String progressStorySubtaskMode;
    
    /**
     * Package-private and never set by a constructor; it is null until setNonWorkingDays is called
     * or JAXB fills it.
     */
    @XmlElement
    List<RestNonWorkingDay> nonWorkingDays;
    
    @XmlElement
    private Boolean syncStories;
    
    @XmlElement
    private Boolean syncEpics;
    
    @XmlElement
    private Boolean syncInitiatives;
    
    @XmlElement
    private Boolean syncSummary;
    
    @XmlElement
    private Boolean syncDescription;
    
    @XmlElement
    private Boolean syncEstimates;

    /**
     * The PlanTemplate of the plan; not serialized.
     */
    private PlanTemplate templateType;
    
    /**
     * NOTE: see {@code WeekdayConfiguration}. If this is set, work days in week is disregarded
     */
    private WeekdayConfiguration weekdayConfiguration;

    /**
     * Objects made through this path skip every default, so any element missing from the XML
     * leaves its getter returning null, and weekdayConfiguration is first computed in its getter.
     */
    protected RestPlanConfiguration() {
	// used by jaxb to marshal this class
    }

    /**
     * Each null argument is replaced through Guava's Objects.firstNonNull. With all arguments
     * null, for example, hasSprintConstraint becomes true, maxAssignableResourcesPerStory becomes
     * 5, globalDefaultVelocity becomes 50.0, backlogRecordLimit becomes 500 and importLimit
     * becomes 100. Only progressManualFieldName, defaultStoryEstimate and defaultEpicEstimate are
     * stored as given. The parameter workDaysPerWeek fills the field workDaysInWeek.
     */
    public RestPlanConfiguration(Boolean enableSprintExceededWarnings, Boolean hasSprintConstraint, Boolean isSyncDependeeStartEnabled, Long minimumLoadForUnstructuredEpics,
	    Integer maxAssignableResourcesPerStory, String planningUnit, Integer heuristicThreshold, Integer globalSprintLength, Double globalDefaultVelocity, String linkingMode,
	    PlanTemplate templateType, Integer backlogRecordLimit, Integer importLimit, String progressTrackerType, Boolean progressCompletedIfResolved,
	    Boolean progressDisplayUnestimated, String progressManualFieldName, String progressStorySubtaskMode, Double defaultStoryEstimate,Double defaultEpicEstimate,
	    Double hoursPerDay, Integer workDaysPerWeek, Boolean syncStories, Boolean syncEpics, Boolean syncInitiatives, Boolean syncSummary, Boolean syncDescription, Boolean syncEstimates) {
	this.enableSprintExceededWarnings = Objects.firstNonNull(enableSprintExceededWarnings, false);
	this.hasSprintConstraint = Objects.firstNonNull(hasSprintConstraint, true);
	this.isSyncDependeeStartEnabled = Objects.firstNonNull(isSyncDependeeStartEnabled, false);
	this.minimumLoadForUnstructuredEpics = Objects.firstNonNull(minimumLoadForUnstructuredEpics, 5L);

	this.maxAssignableResourcesPerStory = Objects.firstNonNull(maxAssignableResourcesPerStory, 5);
	this.planningUnit = Objects.firstNonNull(planningUnit, PlanningUnit.DAYS.toString());
	this.globalSprintLength = Objects.firstNonNull(globalSprintLength, 2);
	this.globalDefaultVelocity = Objects.firstNonNull(globalDefaultVelocity, 50.0);

	this.heuristicThreshold = Objects.firstNonNull(heuristicThreshold, 1000);
	this.linkingMode = Objects.firstNonNull(linkingMode, LinkingMode.MultipleProjects.toString());
	this.templateType = Objects.firstNonNull(templateType, PlanTemplate.BLANK);
	this.backlogRecordLimit = Objects.firstNonNull(backlogRecordLimit, 500);

	this.importLimit = Objects.firstNonNull(importLimit, 100);
	// The tracker type is kept as a string for the XML form and turned back into an enum by its
	// getter.
	this.progressTrackerType = Objects.firstNonNull(progressTrackerType, TrackerType.TimeBased.toString());
	this.progressCompletedIfResolved = Objects.firstNonNull(progressCompletedIfResolved, true);
	this.progressDisplayUnestimated = Objects.firstNonNull(progressDisplayUnestimated, false);

	this.progressManualFieldName = progressManualFieldName;
	this.progressStorySubtaskMode = Objects.firstNonNull(progressStorySubtaskMode, "resolved");
	this.defaultStoryEstimate = defaultStoryEstimate;
	this.defaultEpicEstimate = defaultEpicEstimate;

	this.hoursPerDay = Objects.firstNonNull(hoursPerDay, 8.0);
	this.workDaysInWeek = Objects.firstNonNull(workDaysPerWeek, WeekdayConfiguration.MON_TO_FRI.toInteger());
	// Reads the field assigned on the previous line, so it sees the defaulted value; placed any
	// earlier, it would read a null field.
	this.weekdayConfiguration = RestWeekdayConfiguration.fromInteger(workDaysInWeek);
	
	this.syncStories = Objects.firstNonNull(syncStories, false);
	this.syncEpics = Objects.firstNonNull(syncEpics, false);
	this.syncInitiatives = Objects.firstNonNull(syncInitiatives, false);
	this.syncSummary = Objects.firstNonNull(syncSummary, true);
	this.syncDescription = Objects.firstNonNull(syncDescription, true);
	this.syncEstimates = Objects.firstNonNull(syncEstimates, false);
	
    }

    /**
     * Feeds the stored entity's values into the main constructor, so null columns also receive the
     * defaults. The tracker enum becomes a string (null stays null), the template string is
     * parsed, and the entity's weekday integer goes into the workDaysPerWeek position.
     */
    public RestPlanConfiguration(AOPlanConfiguration planConfiguration) {
	this(planConfiguration.getSprintExceededWarn(), planConfiguration.getHasSprintConstraint(), planConfiguration.getSyncStartEnabled(),
		planConfiguration.getMinLoadUnstrEpics(), planConfiguration.getMaxResourcesPerStory(), planConfiguration.getPlanningUnit(),
		planConfiguration.getHeuristicThreshold(), planConfiguration.getGlobalSprintLength(),
		planConfiguration.getGlobalDefaultVelocity(), planConfiguration.getLinkingMode(),
                tryParsePlanTemplate(planConfiguration), planConfiguration.getBacklogRecordLimit(),
                planConfiguration.getImportLimit(),
                planConfiguration.getProgressTrackerType() != null ? planConfiguration.getProgressTrackerType().toString() : null,
                planConfiguration.getProgCmpltIfRslvd(), planConfiguration.getProgDsplUnestRtio(),
                planConfiguration.getProgFieldName(), planConfiguration.getProgStrySubTaskMode(),
                planConfiguration.getDefaultStoryEstimate(), planConfiguration.getDefaultEpicEstimate(),
                planConfiguration.getHoursPerDay(), planConfiguration.getAOWeekdayConfig(), planConfiguration.getSyncStories(), planConfiguration.getSyncEpics(),
                planConfiguration.getSyncInitiatives(), planConfiguration.getSyncSummary(), planConfiguration.getSyncDescription(), planConfiguration.getSyncEstimates());
    }
    
    /**
     * Returns null when no template is stored, which lets the constructor substitute
     * PlanTemplate.BLANK.
     */
    private static PlanTemplate tryParsePlanTemplate(AOPlanConfiguration planConfiguration) {
	PlanTemplate template = null;
	if (planConfiguration.getTemplateType() != null) {
	    template = PlanTemplate.parse(planConfiguration.getTemplateType());
	}
	return template;
    }

    /**
     * All 28 arguments are null, so every defaulted field holds its fallback, such as DAYS as the
     * planning unit and 8.0 hours per day, while the three undefaulted fields stay null.
     */
    public static RestPlanConfiguration getDefaultConfiguration() {
	return new RestPlanConfiguration(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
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
	return hoursPerDay;
    }
    
    @Override
    public WeekdayConfiguration getWeekdayConfiguration() {
	// Recomputes only when the cache is null, as after JAXB unmarshalling or setWorkDaysInWeek,
	// and stores the result in the field. If workDaysInWeek is null as well, it returns null.
	if (this.weekdayConfiguration == null && this.workDaysInWeek != null) {
	    this.weekdayConfiguration = RestWeekdayConfiguration.fromInteger(workDaysInWeek);
	}
	return this.weekdayConfiguration;
    }

    @Override
    public String getLinkingMode() {
	return linkingMode;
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
	// A null string yields null; any other value is parsed again on each call.
	if (progressTrackerType == null) {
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
    public String getTemplateType() {
	// Null is possible only on JAXB-built objects, since the constructors default the template to
	// BLANK and the field is never unmarshalled.
	if (templateType != null) {
	    return templateType.toString();
	}
	return null;
    }

    @Override
    public Boolean getSyncStartEnabled() {
	return isSyncDependeeStartEnabled;
    }
    
    @Override
    public Boolean getSyncStories() {
	return syncStories;
    }

    @Override
    public Boolean getSyncEpics() {
	return syncEpics;
    }

    @Override
    public Boolean getSyncInitiatives() {
	return syncInitiatives;
    }

    @Override
    public Boolean getSyncSummary() {
	return syncSummary;
    }

    @Override
    public Boolean getSyncDescription() {
	return syncDescription;
    }

    @Override
    public Boolean getSyncEstimates() {
	return syncEstimates;
    }
    
    @Override
    public Double getDefaultStoryEstimate() {
	return defaultStoryEstimate;
    }
    
    @Override
    public Double getDefaultEpicEstimate() {
	return defaultEpicEstimate;
    }
    
    public void setNonWorkingDays(List<RestNonWorkingDay> nonWorkingDays) {
	// Stores the given list reference as is.
	this.nonWorkingDays = nonWorkingDays;
    }
    
    public List<RestNonWorkingDay> getNonWorkingDays() {
	return this.nonWorkingDays;
    }
    
    /**
     * Turns on all six content-sync flags; isSyncDependeeStartEnabled and every other field are
     * left unchanged.
     */
    public void setFullSyncEnabled() {
	this.syncEpics = true;
	this.syncInitiatives = true;
	this.syncStories = true;
	this.syncEstimates = true;
	this.syncSummary = true;
	this.syncDescription = true;
    }
    
    /**
     * Changes the integer and clears weekdayConfiguration, which is recomputed in its getter only
     * while it is null.
     */
    protected void setWorkDaysInWeek(Integer wdiw) {
	this.workDaysInWeek = wdiw;
	// Because the cache is only cleared here, passing null makes getWeekdayConfiguration return
	// null afterwards.
	this.weekdayConfiguration = null;
    }
}
