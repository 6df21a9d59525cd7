package com.alnono.roadmap.common.handlers.sync.releases;

import java.util.List;

/**
 * Which releases to write to their linked versions, and which of their fields.
 */
public interface ReleaseSyncConfiguration {

    List<String> getReleaseIds();

    boolean isSyncStartDate();

    boolean isSyncReleaseDate();

    boolean isSyncName();
}
