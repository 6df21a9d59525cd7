package com.alnono.roadmap.common.extensions.releases;

import javax.annotation.Nonnull;

/**
 * Reads and writes the host's versions that plan releases are linked to.
 */
public interface ReleaseExtension {

    ReleasesExtensionData getReleasesExtensionData(@Nonnull ReleaseExtensionDataRequest request) throws Exception;

    @Nonnull
    ReleaseSyncResult synchronizeReleaseData(@Nonnull VersionsBulkSyncRequest request) throws Exception;

    String getReleaseName(@Nonnull Long releaseId) throws Exception;
}
