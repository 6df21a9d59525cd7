/*
 * Copies the scheduling settings of another SchedulingConfig into its own fields and serves them
 * back through the same interface. The copy keeps the values read at construction, so later
 * changes to the source are not seen through it.
 */
package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.alnono.roadmap.common.data.entities.plans.SchedulingConfig;

public class TransferablePlanConfiguration implements SchedulingConfig {

    private Boolean enableSprintExceededWarnings;
    private Boolean hasSprintConstraint;
    private Boolean isSyncDependeeStartEnabled;
    private Long minimumLoadForUnstructuredEpics;
    private Long maxAssignableResourcesPerStory;
    private String planningUnit;
    private Integer globalSprintLength;
    private Double globalDefaultVelocity;
    private Integer heuristicThreshold;

    /**
     * Package-private, so copies are made only from within this package. The source config must be
     * non-null, and each getter result is stored as returned, including nulls, with no defaults
     * applied.
     */
    TransferablePlanConfiguration(SchedulingConfig config) {
        this.enableSprintExceededWarnings = config.getSprintExceededWarn();
        hasSprintConstraint = config.getHasSprintConstraint();
        isSyncDependeeStartEnabled = config.getSyncStartEnabled();
        minimumLoadForUnstructuredEpics = config.getMinLoadUnstrEpics();
        maxAssignableResourcesPerStory = config.getMaxResourcesPerStory();
        planningUnit = config.getPlanningUnit();
        globalSprintLength = config.getGlobalSprintLength();
        globalDefaultVelocity = config.getGlobalDefaultVelocity();
        heuristicThreshold = config.getHeuristicThreshold();
    }

    /**
     * The field names differ from the interface getters they back, so match each pair by its
     * assignment in the constructor; for example, this getter returns the value read from
     * getSprintExceededWarn.
     */
    @Override
    public Boolean getSprintExceededWarn() {
        return enableSprintExceededWarnings;
    }

    @Override
    public Boolean getHasSprintConstraint() {
        return hasSprintConstraint;
    }

    @Override
    public Boolean getSyncStartEnabled() {
        return isSyncDependeeStartEnabled;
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
}
