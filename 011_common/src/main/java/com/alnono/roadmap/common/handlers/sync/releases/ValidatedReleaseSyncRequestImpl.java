/*
 * Turns a caller's sync configuration into a fixed snapshot. validate checks it, then copies its
 * three flags into a new instance, and the getters return only that snapshot. Code that takes a
 * ValidReleaseSyncRequest can therefore skip the null and nothing-to-sync checks.
 */
package com.alnono.roadmap.common.handlers.sync.releases;

import com.google.common.base.Optional;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Built only through validate, so every instance has a release id list and a field to sync.
 */
@Immutable
public class ValidatedReleaseSyncRequestImpl implements ValidReleaseSyncRequest {

    private final List<String> releaseIds;
    private final boolean syncStartDate;
    private final boolean syncReleaseDate;
    private final boolean syncName;

    private ValidatedReleaseSyncRequestImpl(List<String> releaseIds, boolean syncStartDate, boolean syncReleaseDate,
            boolean syncName) {
        // This is a read-only view, not a copy: the getter rejects changes, yet later changes to
        // the caller's list still show through.
        this.releaseIds = Collections.unmodifiableList(releaseIds);
        this.syncStartDate = syncStartDate;
        this.syncReleaseDate = syncReleaseDate;
        this.syncName = syncName;
    }

    @Override
    public List<String> getReleaseIds() {
        return releaseIds;
    }

    @Override
    public boolean isSyncStartDate() {
        return syncStartDate;
    }

    @Override
    public boolean isSyncReleaseDate() {
        return syncReleaseDate;
    }

    @Override
    public boolean isSyncName() {
        return syncName;
    }

    /**
     * Absent for a null configuration, a null id list, or no field to sync.
     */
    public static Optional<ValidReleaseSyncRequest> validate(@Nullable ReleaseSyncConfiguration config) {
        // An empty id list passes this check, because only null is rejected; for example, ids []
        // with only syncName true gives a present request.
        if (config == null || config.getReleaseIds() == null) {
            return Optional.absent();
        }
        // One true flag is enough: start date false, release date false and name true passes.
        if (!config.isSyncStartDate() && !config.isSyncReleaseDate() && !config.isSyncName()) {
            return Optional.absent();
        }
        return Optional.<ValidReleaseSyncRequest>of(new ValidatedReleaseSyncRequestImpl(config.getReleaseIds(),
                config.isSyncStartDate(), config.isSyncReleaseDate(), config.isSyncName()));
    }
}
