package com.alnono.roadmap.common.handlers.sync.releases;

/**
 * A release sync configuration with release ids and at least one field to sync.
 */
public interface ValidReleaseSyncRequest extends ReleaseSyncConfiguration {
}
