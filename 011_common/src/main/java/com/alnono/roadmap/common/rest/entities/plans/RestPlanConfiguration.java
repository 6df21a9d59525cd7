/*
 * Holds a plan's configuration settings as a JAXB-mapped REST entity implementing
 * IPlanConfiguration. Values arrive either as separate arguments or from an AOPlanConfiguration.
 * Every public constructor funnels into the 25-argument one, which swaps each null except the
 * manual progress field name for a fixed default. Mode-like settings such as planning unit,
 * linking mode and tracker type are kept as strings for XML, and the tracker type is turned back
 * into its enum when read. The plan template is held as an enum outside the XML mapping and is
 * exposed only as its string.
 */
package com.alnono.roadmap.common.rest.entities.plans;

import com.google.common.base.Objects;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.plans.LinkingMode;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.entities.plans.TrackerType;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfiguration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@SuppressWarnings({ "unused", "restriction" })
@XmlRootElement(name = "config")
@XmlAccessorType(XmlAccessType.NONE)
public class RestPlanConfiguration implements IPlanConfiguration {

    @XmlElement
    private Boolean enableSprintExceededWarnings;

    @XmlElement
    private Boolean hasSprintConstraint;

    @XmlElement
    private Boolean isSyncDependeeStartEnabled;

    @XmlElement
    private Long minimumLoadForUnstructuredEpics;

    @XmlElement
    private Long maxAssignableResourcesPerStory;

    @XmlElement
    private String planningUnit;

    @XmlElement
    private Integer globalSprintLength;

    @XmlElement
    private Double globalDefaultVelocity;

    @XmlElement
    private String linkingMode;

    @XmlElement
    private String epicSyncMode;

    @XmlElement
    private String storySyncMode;

    @XmlElement
    private String initiativeSyncMode;

    @XmlElement
    private Integer heuristicThreshold;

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

    @XmlElement
    private Double hoursPerDay;

    @XmlElement
    private Boolean syncSummary;

    @XmlElement
    private Boolean syncDescription;

    @XmlElement
    private Boolean syncEstimates;

    // Not marked @XmlElement, so with accessor type NONE the template is never written to or read
    // from XML by this class; getTemplateType exposes it as a string.
    private PlanTemplate templateType;

    // Lets JAXB create an instance for unmarshalling. No defaults are applied on this path, so any
    // element missing from the XML leaves its field null and its getter returns null.
    @Deprecated
    private RestPlanConfiguration() {
    }

    // Older form without hours per day or the sync settings. Those four arguments go on as null,
    // so the full constructor gives them their defaults.
    public RestPlanConfiguration(final Boolean enableSprintExceededWarnings, final Boolean hasSprintConstraint,
            final Boolean isSyncDependeeStartEnabled, final Long minimumLoadForUnstructuredEpics,
            final Long maxAssignableResourcesPerStory, final String planningUnit, final Integer heuristicThreshold,
            final Integer globalSpringLength, final Double globalDefaultVelocity, final String linkingMode,
            final String epicSyncMode, final String storySyncMode, final String initiativeSyncMode,
            final PlanTemplate templateType, final Integer backlogRecordLimit, final Integer importLimit,
            final String progressTrackerType, final Boolean progressCompletedIfResolved,
            final Boolean progressDisplayUnestimated, final String progressManualFieldName,
            final String progressStorySubtaskMode) {
        this(enableSprintExceededWarnings, hasSprintConstraint, isSyncDependeeStartEnabled,
                minimumLoadForUnstructuredEpics, maxAssignableResourcesPerStory, planningUnit, heuristicThreshold,
                globalSpringLength, globalDefaultVelocity, linkingMode, epicSyncMode, storySyncMode,
                initiativeSyncMode, templateType, backlogRecordLimit, importLimit, progressTrackerType,
                progressCompletedIfResolved, progressDisplayUnestimated, progressManualFieldName,
                progressStorySubtaskMode, null, null, null, null);
    }

    // As above, with the hours per day and the sync settings: a null takes 8 hours, title and
    // description synced, estimates not.
    public RestPlanConfiguration(final Boolean enableSprintExceededWarnings, final Boolean hasSprintConstraint,
            final Boolean isSyncDependeeStartEnabled, final Long minimumLoadForUnstructuredEpics,
            final Long maxAssignableResourcesPerStory, final String planningUnit, final Integer heuristicThreshold,
            final Integer globalSpringLength, final Double globalDefaultVelocity, final String linkingMode,
            final String epicSyncMode, final String storySyncMode, final String initiativeSyncMode,
            final PlanTemplate templateType, final Integer backlogRecordLimit, final Integer importLimit,
            final String progressTrackerType, final Boolean progressCompletedIfResolved,
            final Boolean progressDisplayUnestimated, final String progressManualFieldName,
            final String progressStorySubtaskMode, final Double hoursPerDay, final Boolean syncSummary,
            final Boolean syncDescription, final Boolean syncEstimates) {
        // Guava firstNonNull returns the first argument when it is non-null, otherwise the second.
        // Since every fallback below is a literal or constant, each of these fields ends up
        // non-null. For example, a null hasSprintConstraint becomes true while an explicit false
        // stays false.
        this.enableSprintExceededWarnings = Objects.firstNonNull(enableSprintExceededWarnings, false);
        this.hasSprintConstraint = Objects.firstNonNull(hasSprintConstraint, true);
        this.isSyncDependeeStartEnabled = Objects.firstNonNull(isSyncDependeeStartEnabled, false);
        this.minimumLoadForUnstructuredEpics = Objects.firstNonNull(minimumLoadForUnstructuredEpics, 5L);
        this.maxAssignableResourcesPerStory = Objects.firstNonNull(maxAssignableResourcesPerStory, 5L);
        // Defaults to the string form of the enum constant, because the field is kept as text for
        // XML.
        this.planningUnit = Objects.firstNonNull(planningUnit, PlanningUnit.DAYS.toString());
        this.globalSprintLength = Objects.firstNonNull(globalSpringLength, 2);
        this.globalDefaultVelocity = Objects.firstNonNull(globalDefaultVelocity, 50.0);
        this.heuristicThreshold = Objects.firstNonNull(heuristicThreshold, 1000);
        this.linkingMode = Objects.firstNonNull(linkingMode, LinkingMode.MultipleProjects.toString());
        this.epicSyncMode = Objects.firstNonNull(epicSyncMode, "bidirectional");
        this.storySyncMode = Objects.firstNonNull(storySyncMode, "none");
        this.initiativeSyncMode = Objects.firstNonNull(initiativeSyncMode, "bidirectional");
        // Covers both a missing template type and one that tryParsePlanTemplate could not supply,
        // falling back to BLANK.
        this.templateType = Objects.firstNonNull(templateType, PlanTemplate.BLANK);
        this.backlogRecordLimit = Objects.firstNonNull(backlogRecordLimit, 500);
        this.importLimit = Objects.firstNonNull(importLimit, 100);
        this.progressTrackerType = Objects.firstNonNull(progressTrackerType, TrackerType.TimeBased.toString());
        this.progressCompletedIfResolved = Objects.firstNonNull(progressCompletedIfResolved, true);
        this.progressDisplayUnestimated = Objects.firstNonNull(progressDisplayUnestimated, false);
        // The only setting with no default, so it stays null unless a value is passed.
        this.progressManualFieldName = progressManualFieldName;
        this.progressStorySubtaskMode = Objects.firstNonNull(progressStorySubtaskMode, "resolved");
        this.hoursPerDay = Objects.firstNonNull(hoursPerDay, 8.0);
        this.syncSummary = Objects.firstNonNull(syncSummary, true);
        this.syncDescription = Objects.firstNonNull(syncDescription, true);
        this.syncEstimates = Objects.firstNonNull(syncEstimates, false);
    }

    // Maps each stored AO setting onto the matching constructor argument, so nulls stored in the
    // AO entity take the same defaults as in the other constructors. The tracker type is an enum
    // on the AO side and is passed on as its string, guarding against null because toString on a
    // null would throw.
    public RestPlanConfiguration(final AOPlanConfiguration planConfiguration) {
        this(planConfiguration.getSprintExceededWarn(), planConfiguration.getHasSprintConstraint(), planConfiguration
                .getSyncStartEnabled(), planConfiguration.getMinLoadUnstrEpics(), planConfiguration
                .getMaxResourcesPerStory(), planConfiguration.getPlanningUnit(), planConfiguration
                .getHeuristicThreshold(), planConfiguration.getGlobalSprintLength(), planConfiguration
                .getGlobalDefaultVelocity(), planConfiguration.getLinkingMode(), planConfiguration.getEpicSyncMode(),
                planConfiguration.getStorySyncMode(), planConfiguration.getInitiativeSyncMode(),
                tryParsePlanTemplate(planConfiguration), planConfiguration.getBacklogRecordLimit(), planConfiguration
                        .getImportLimit(), planConfiguration.getProgressTrackerType() != null ? planConfiguration
                        .getProgressTrackerType().toString() : null, planConfiguration.getProgCmpltIfRslvd(),
                planConfiguration.getProgDsplUnestRtio(), planConfiguration.getProgFieldName(), planConfiguration
                        .getProgStrySubTaskMode(), planConfiguration.getHoursPerDay(), planConfiguration.getSyncSummary(),
                planConfiguration.getSyncDescription(), planConfiguration.getSyncEstimates());
    }

    // Returns null when no template type is stored, leaving the constructor to choose BLANK.
    // Otherwise the result depends entirely on PlanTemplate.parse.
    private static PlanTemplate tryParsePlanTemplate(final AOPlanConfiguration planConfiguration) {
        PlanTemplate template = null;
        if (planConfiguration.getTemplateType() != null) {
            template = PlanTemplate.parse(planConfiguration.getTemplateType());
        }
        return template;
    }

    // Passes null for all 21 arguments. Every setting therefore takes its default, e.g. sprint
    // length 2, velocity 50.0 and 8 hours per day, except the manual progress field name, which
    // stays null.
    public static RestPlanConfiguration getDefaultConfiguration() {
        return new RestPlanConfiguration(null, null, null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, null, null, null, null);
    }

    // The null check matters only for instances built by JAXB, since the constructors always set a
    // template.
    @Override
    public String getTemplateType() {
        if (templateType != null) {
            return templateType.toString();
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
    public Long getMaxResourcesPerStory() {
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

    // Converts the stored string back into the enum on each call. Null is returned only when the
    // field was never set, which can happen on the JAXB path.
    @Override
    public TrackerType getProgressTrackerType() {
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
    public Boolean getSyncStartEnabled() {
        return isSyncDependeeStartEnabled;
    }

    @Override
    public Double getHoursPerDay() {
        return hoursPerDay;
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

    // Unlike the constructors, these setters store the value as given, null included, with no
    // default applied.
    public void setEpicSyncMode(final String mode) {
        this.epicSyncMode = mode;
    }

    public void setStorySyncMode(final String mode) {
        this.storySyncMode = mode;
    }
}
