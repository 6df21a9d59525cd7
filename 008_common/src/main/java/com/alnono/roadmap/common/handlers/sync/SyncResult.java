package com.alnono.roadmap.common.handlers.sync;

/**
 * The outcomes of the work item sync and the release sync of one request.
 */
public interface SyncResult {

    SyncOperationResult getReleaseSyncResult();

    SyncOperationResult getWorkItemSyncResult();
}
