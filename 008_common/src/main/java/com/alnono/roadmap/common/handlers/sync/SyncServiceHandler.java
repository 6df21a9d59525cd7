package com.alnono.roadmap.common.handlers.sync;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanFullUserAccess;

/**
 * Writes a plan's work items and releases to the issue tracker; the plan itself is not changed.
 */
public interface SyncServiceHandler {

    @AuthorizedPlanFullUserAccess(
            incrementEntityVersion = VersionIncrementMode.Off,
            incrementPlanVersion = VersionIncrementMode.Off)
    SyncResult sync(EntityContext<IPlan> entityContext, SyncConfiguration config) throws Exception;
}
