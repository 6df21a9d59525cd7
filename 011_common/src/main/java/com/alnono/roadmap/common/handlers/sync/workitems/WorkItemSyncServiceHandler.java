package com.alnono.roadmap.common.handlers.sync.workitems;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanFullUserAccess;
import com.alnono.roadmap.common.handlers.sync.SyncOperationResult;

/**
 * Writes the selected fields of a plan's work items to their linked issues; the plan itself is
 * not changed.
 */
public interface WorkItemSyncServiceHandler {

    /**
     * A null configuration syncs nothing.
     */
    @AuthorizedPlanFullUserAccess(
            incrementEntityVersion = VersionIncrementMode.Off,
            incrementPlanVersion = VersionIncrementMode.Off)
    SyncOperationResult syncWorkitems(EntityContext<IPlan> entityContext, ValidatedWorkItemSyncConfiguration config)
            throws Exception;
}
