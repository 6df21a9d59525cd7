/*
 * Immutable holder of four values set in the constructor and returned unchanged by their getters.
 */
package com.alnono.roadmap.jira.common.analytics;

/**
 * Analytics event: plan data was written to the linked issues.
 */
public class UpdateLinkedIssuesEvent {

    /**
     * The flags are boxed and may be null, so unboxing a getter's result without a null check can
     * throw.
     */
    private final Boolean syncAssignee;
    private final Boolean syncDueDate;
    private final Boolean syncEstimates;
    private final Integer itemSize;

    /**
     * The first three parameters are all Boolean; keep callers in this exact order.
     */
    public UpdateLinkedIssuesEvent(Boolean syncAssignee, Boolean syncDueDate, Boolean syncEstimates, Integer itemSize) {
        this.syncAssignee = syncAssignee;
        this.syncDueDate = syncDueDate;
        this.syncEstimates = syncEstimates;
        this.itemSize = itemSize;
    }

    public Boolean getSyncAssignee() {
        return syncAssignee;
    }

    public Boolean getSyncDueDate() {
        return syncDueDate;
    }

    public Boolean getSyncEstimates() {
        return syncEstimates;
    }

    public Integer getItemSize() {
        return itemSize;
    }
}
