package com.alnono.roadmap.common.handlers.sync.releases;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanFullUserAccess;
import com.alnono.roadmap.common.handlers.sync.SyncOperationResult;

/**
 * Sync is declared with plan and entity version increments Off. The shown implementation only
 * reads releases and links and passes the writes to the release extension.
 */
public interface ReleaseSyncServiceHandler
{

    /**
     * Synchronize release properties based on the release sync configuration.
     *
     * @param entityContext the context of the synchronization
     * @param config        request for synchronization
     * @return a SyncOperationResult containing information on the synchronization
     */
    @AuthorizedPlanFullUserAccess(
            incrementEntityVersion = VersionIncrementMode.Off,
            incrementPlanVersion = VersionIncrementMode.Off)
    SyncOperationResult syncReleases(EntityContext<IPlan> entityContext, ReleaseSyncConfiguration config)
            throws Exception;
}
