/*
 * Turns a raw sync configuration from a request into one whose work item part has passed
 * validation. The constructor is private, so the static create method is the only way to build
 * one. A null raw configuration gives both parts absent. Otherwise the work item part goes through
 * ValidatedWorkItemSyncConfiguration.tryCreate, and its Optional is stored as returned. The
 * release part is passed on unchanged.
 */
package com.alnono.roadmap.common.handlers.sync;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.handlers.sync.releases.ReleaseSyncConfiguration;
import com.alnono.roadmap.common.handlers.sync.workitems.ValidatedWorkItemSyncConfiguration;
import com.alnono.roadmap.common.handlers.sync.workitems.WorkItemSyncConfiguration;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A sync configuration whose work item part is validated; a part that is missing or asks for
 * nothing is absent. The release part is validated by the release sync itself.
 */
@Immutable
public class ValidatedSyncConfiguration
        implements SyncConfiguration<ValidatedWorkItemSyncConfiguration, ReleaseSyncConfiguration> {

    private final Optional<ValidatedWorkItemSyncConfiguration> workItemSyncConfiguration;
    private final Optional<ReleaseSyncConfiguration> releaseSyncConfiguration;

    private ValidatedSyncConfiguration(Optional<ValidatedWorkItemSyncConfiguration> workItemSyncConfiguration,
            Optional<ReleaseSyncConfiguration> releaseSyncConfiguration) {
        this.workItemSyncConfiguration = workItemSyncConfiguration;
        this.releaseSyncConfiguration = releaseSyncConfiguration;
    }

    @Override
    public Optional<ValidatedWorkItemSyncConfiguration> getWorkItemSyncConfiguration() {
        return workItemSyncConfiguration;
    }

    @Override
    public Optional<ReleaseSyncConfiguration> getReleaseSyncConfiguration() {
        return releaseSyncConfiguration;
    }

    /**
     * A raw part that is absent is unwrapped to null with orNull. tryCreate therefore receives
     * null when there is no work item part to validate.
     */
    public static SyncConfiguration<ValidatedWorkItemSyncConfiguration, ReleaseSyncConfiguration> create(
            @Nullable SyncConfiguration<? extends WorkItemSyncConfiguration, ? extends ReleaseSyncConfiguration> rawConfig) {
        if (rawConfig == null) {
            return new ValidatedSyncConfiguration(Optional.<ValidatedWorkItemSyncConfiguration>absent(),
                    Optional.<ReleaseSyncConfiguration>absent());
        }
        WorkItemSyncConfiguration workItems = rawConfig.getWorkItemSyncConfiguration().orNull();
        ReleaseSyncConfiguration releases = rawConfig.getReleaseSyncConfiguration().orNull();
        // Optional.fromNullable turns the unwrapped release part back into an Optional. The
        // release part is absent here only when it was absent in the raw configuration.
        return new ValidatedSyncConfiguration(ValidatedWorkItemSyncConfiguration.tryCreate(workItems),
                Optional.fromNullable(releases));
    }
}
