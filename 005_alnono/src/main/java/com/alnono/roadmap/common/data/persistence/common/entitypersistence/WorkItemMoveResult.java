package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.util.Set;

/**
 * The work items whose values changed when a work item was moved: the moved item and the items that took a
 * value from their new parent.
 */
public class WorkItemMoveResult {

    private final Set<IWorkItem> changedItems;

    public WorkItemMoveResult(Set<IWorkItem> changedItems) {
        this.changedItems = changedItems;
    }

    public Set<IWorkItem> getChangedItems() {
        return changedItems;
    }
}
