/*
 * Groups what one row of the work item select yields. It holds the per-level work item blocks, an
 * optional estimate and optional replanning relations, as ResultSetReader builds them for each
 * row.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.base.Objects;
import com.google.common.base.Optional;

import java.util.List;

/**
 * One row of the work item select: the work items from the top level down, the estimate joined to the lowest
 * one, and its replanning relations.
 */
class WorkItemQueryRowData {

    /**
     * Stored as passed, without a copy, so getWorkItemData returns the same list the reader built.
     */
    private final List<WorkItemDataBlock> workItemData;
    /**
     * Absent when the estimate id column of the row was null.
     */
    private final Optional<EstimationDataBlock> estimationData;
    /**
     * Absent whenever the select ran without replanning columns.
     */
    private final Optional<ReplanningRelationsDataBlock> replanningRelationData;

    WorkItemQueryRowData(List<WorkItemDataBlock> workItemData, Optional<EstimationDataBlock> estimationData,
            Optional<ReplanningRelationsDataBlock> replanningRelationData) {
        this.workItemData = workItemData;
        this.estimationData = estimationData;
        this.replanningRelationData = replanningRelationData;
    }

    List<WorkItemDataBlock> getWorkItemData() {
        return workItemData;
    }

    Optional<EstimationDataBlock> getEstimationData() {
        return estimationData;
    }

    Optional<ReplanningRelationsDataBlock> getReplanningRelationData() {
        return replanningRelationData;
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).add("workItems", workItemData).add("estimation", estimationData)
                .add("replanning", replanningRelationData).toString();
    }
}
