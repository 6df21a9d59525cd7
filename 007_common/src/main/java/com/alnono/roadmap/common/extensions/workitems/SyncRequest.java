/*
 * Immutable bundle of everything needed to sync one work item: the item, its sync configuration,
 * the planning unit, the stages and per-stage percentages, and an optional scheduling solution.
 * The constructor stores each argument as given, and the getters hand back those same references
 * without copying them.
 */
package com.alnono.roadmap.common.extensions.workitems;

import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncConfiguration;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class SyncRequest {

    private final IWorkItem workItem;
    private final WorkItemSyncConfiguration config;
    private final String planningUnit;
    private final List<IStage> stages;
    /**
     * Percentages keyed by string; the constructor applies no checks on keys, ranges or sums.
     */
    private final Map<String, Double> stagePercentages;
    /**
     * Nullable: the request may be built without a calculated solution, and callers must then
     * handle a null from getSolution.
     */
    private final RestSchedulingSolution solution;

    public SyncRequest(IWorkItem workItem, WorkItemSyncConfiguration config, String planningUnit,
                       List<IStage> stages, Map<String, Double> stagePercentages,
                       @Nullable RestSchedulingSolution solution) {
        this.workItem = workItem;
        this.config = config;
        this.planningUnit = planningUnit;
        this.stages = stages;
        this.stagePercentages = stagePercentages;
        this.solution = solution;
    }

    public IWorkItem getWorkItem() {
        return workItem;
    }

    public WorkItemSyncConfiguration getConfig() {
        return config;
    }

    public String getPlanningUnit() {
        return planningUnit;
    }

    public List<IStage> getStages() {
        return stages;
    }

    public Map<String, Double> getStagePercentages() {
        return stagePercentages;
    }

    public RestSchedulingSolution getSolution() {
        // Null when the request was built without a solution.
        return solution;
    }

}
