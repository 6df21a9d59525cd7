package com.alnono.roadmap.common.extensions.releases;

/**
 * Release data to write to the linked versions, and which parts of it to write.
 */
public interface VersionsBulkSyncRequest extends ReleaseExtensionDataRequest {

    boolean isSyncName();

    boolean isSyncStartDate();

    boolean isSyncReleaseDate();

    boolean isSyncTimeData();

    boolean isTimeDataValid();

    String getName();

    Long getStartDate();

    Long getReleaseDate();
}
