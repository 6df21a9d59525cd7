/*
 * Holds plan settings as a JAXB config element and as an IPlanConfiguration. The main constructor
 * replaces each null argument with a fixed default. Values read from a persisted
 * AOPlanConfiguration, or passed as all nulls by getDefaultConfiguration, therefore end up
 * complete. The template type is kept as a PlanTemplate, is not marshalled and is exposed in its
 * string form. The two sync-mode setters can later overwrite defaults, including with null.
 */
package com.alnono.roadmap.common.rest.entities.plans;

import com.google.common.base.Objects;
import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlanConfiguration;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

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
	/**
	 * It has no XmlElement, so it is neither written nor read, and getTemplateType is its only
	 * outward form.
	 */
	private PlanTemplate templateType;



	/**
	 * Used by JAXB. No defaults are applied, so any element missing from the input stays null, and
	 * so does the unbound template type.
	 */
	@Deprecated
	private RestPlanConfiguration() {
	}


	/**
	 * Arguments are positional and several share a type, such as the three Booleans and the
	 * Integers for heuristic threshold and sprint length, so a swapped pair compiles unnoticed.
	 * Heuristic threshold comes before sprint length here, unlike the field order.
	 */
	public RestPlanConfiguration(Boolean enableSprintExceededWarnings, Boolean hasSprintConstraint,
			Boolean isSyncDependeeStartEnabled, Long minimumLoadForUnstructuredEpics,
			Long maxAssignableResourcesPerStory, String planningUnit, Integer heuristicThreshold,
			Integer globalSpringLength, Double globalDefaultVelocity, String epicSyncMode, String storySyncMode,
			String initiativeSyncMode, PlanTemplate templateType, Integer backlogRecordLimit, Integer importLimit) {

		// With every argument null the result is: warnings false, sprint constraint true, dependee
		// start sync false, minimum load 5, max resources 5, unit days, sprint length 2, velocity
		// 50.0, threshold 1000, epic sync bidirectional, story sync none, initiative sync
		// bidirectional, template BLANK, backlog limit 500, import limit 100.
		this.enableSprintExceededWarnings = Objects.firstNonNull(enableSprintExceededWarnings, false);
		this.hasSprintConstraint = Objects.firstNonNull(hasSprintConstraint, true);
		this.isSyncDependeeStartEnabled = Objects.firstNonNull(isSyncDependeeStartEnabled, false);
		this.minimumLoadForUnstructuredEpics = Objects.firstNonNull(minimumLoadForUnstructuredEpics, 5L);
		this.maxAssignableResourcesPerStory = Objects.firstNonNull(maxAssignableResourcesPerStory, 5L);
		this.planningUnit = Objects.firstNonNull(planningUnit, "days");
		this.globalSprintLength = Objects.firstNonNull(globalSpringLength, 2);
		this.globalDefaultVelocity = Objects.firstNonNull(globalDefaultVelocity, 50D);
		this.heuristicThreshold = Objects.firstNonNull(heuristicThreshold, 1000);
		this.epicSyncMode = Objects.firstNonNull(epicSyncMode, "bidirectional");
		this.storySyncMode = Objects.firstNonNull(storySyncMode, "none");
		this.initiativeSyncMode = Objects.firstNonNull(initiativeSyncMode, "bidirectional");
		this.templateType = Objects.firstNonNull(templateType, PlanTemplate.BLANK);
		this.backlogRecordLimit = Objects.firstNonNull(backlogRecordLimit, 500);
		this.importLimit = Objects.firstNonNull(importLimit, 100);
	}

	public RestPlanConfiguration(AOPlanConfiguration planConfiguration) {
		// Each AO getter feeds the matching parameter, so any null stored value falls back to the
		// default above.
		this(planConfiguration.getSprintExceededWarn(), planConfiguration.getHasSprintConstraint(), planConfiguration
				.getSyncStartEnabled(), planConfiguration.getMinLoadUnstrEpics(), planConfiguration
				.getMaxResourcesPerStory(), planConfiguration.getPlanningUnit(), planConfiguration
				.getHeuristicThreshold(), planConfiguration.getGlobalSprintLength(), planConfiguration
				.getGlobalDefaultVelocity(), planConfiguration.getEpicSyncMode(),
				planConfiguration.getStorySyncMode(), planConfiguration.getInitiativeSyncMode(),
				tryParsePlanTemplate(planConfiguration), planConfiguration.getBacklogRecordLimit(),
				planConfiguration.getImportLimit());
	}

	/**
	 * A null stored string yields null, which the main constructor then turns into BLANK; a
	 * non-null one goes to PlanTemplate.parse.
	 */
	private static PlanTemplate tryParsePlanTemplate(AOPlanConfiguration planConfiguration) {
		PlanTemplate template = null;
		if (planConfiguration.getTemplateType() != null) {
			template = PlanTemplate.parse(planConfiguration.getTemplateType());
		}
		return template;
	}


	/**
	 * Each call builds a new instance, so callers may change its sync modes without affecting
	 * others.
	 */
	public static RestPlanConfiguration getDefaultConfiguration() {
		return new RestPlanConfiguration(null, null, null, null, null, null, null, null, null, null, null, null, null,
				null, null);
	}

	@Override
	public String getTemplateType() {
		// Null only for instances made by the no-argument constructor, since the other
		// constructors always set a template.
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
	public String getEpicSyncMode() {
		return this.epicSyncMode;
	}


	@Override
	public String getStorySyncMode() {
		return this.storySyncMode;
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
	public Boolean getSyncStartEnabled() {
		return isSyncDependeeStartEnabled;
	}

	/**
	 * Setters skip the defaulting, so passing null leaves this mode null.
	 */
	public void setEpicSyncMode(String mode) {
		this.epicSyncMode = mode;
	}


	public void setStorySyncMode(String mode) {
		this.storySyncMode = mode;
	}

}
