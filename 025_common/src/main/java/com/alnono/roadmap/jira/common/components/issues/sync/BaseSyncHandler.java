package com.alnono.roadmap.jira.common.components.issues.sync;

import com.alnono.roadmap.common.data.entities.plans.IPlanConfiguration;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;

/**
 * What both sync directions share: whether the plan syncs work items of this type at all.
 */
public abstract class BaseSyncHandler {

    /**
     * The plan's sync mode for the item's type (initiative, epic or story) must be other than
     * "none"; other types are never synced.
     */
    public static boolean isSyncEnabledForWorkItem(IPlanConfiguration planConfiguration, IWorkItem workItem) {
        String syncMode;
        if (WorkItems.Types.INITIATIVE.equals(workItem.getType())) {
            syncMode = planConfiguration.getInitiativeSyncMode();
        } else if (WorkItems.Types.EPIC.equals(workItem.getType())) {
            syncMode = planConfiguration.getEpicSyncMode();
        } else if (WorkItems.Types.STORY.equals(workItem.getType())) {
            syncMode = planConfiguration.getStorySyncMode();
        } else {
            return false;
        }
        return !IPlanConfiguration.SYNC_MODE_NONE.equals(syncMode);
    }
}
