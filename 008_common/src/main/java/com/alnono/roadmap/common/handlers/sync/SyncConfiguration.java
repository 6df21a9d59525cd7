package com.alnono.roadmap.common.handlers.sync;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.handlers.sync.releases.ReleaseSyncConfiguration;
import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncConfiguration;

/**
 * What to sync to the issue tracker: work items, releases, or both.
 */
public interface SyncConfiguration<W extends WorkItemSyncConfiguration, R extends ReleaseSyncConfiguration> {

    Optional<W> getWorkItemSyncConfiguration();

    Optional<R> getReleaseSyncConfiguration();
}
