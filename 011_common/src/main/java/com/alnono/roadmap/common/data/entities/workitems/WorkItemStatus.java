package com.alnono.roadmap.common.data.entities.workitems;

/**
 * The status codes a work item is stored with.
 */
public final class WorkItemStatus {

    public static final Integer OPEN = 0;

    public static final Integer COMPLETED = 1;

    private WorkItemStatus() {
    }
}
