/*
 * Serves fixed release data and ignores every request argument. Release data always has no errors
 * and three enrichment entries keyed 42, 1 and 2, bulk sync returns an empty result, and
 * getReleaseName returns null.
 */
package com.alnono.roadmap.testserver.extensions;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtension;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionDataRequest;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionLinkData;
import com.alnono.roadmap.common.extensions.releases.ReleaseSyncResult;
import com.alnono.roadmap.common.extensions.releases.ReleasesExtensionData;
import com.alnono.roadmap.common.extensions.releases.VersionsBulkSyncRequest;

import java.util.Collections;
import java.util.Map;

import javax.annotation.Nonnull;

import org.mockito.Mockito;
import org.springframework.stereotype.Component;

@Component
public class TestServerReleaseExtension implements ReleaseExtension {
    @Override
    public ReleasesExtensionData getReleasesExtensionData(@Nonnull ReleaseExtensionDataRequest request) throws Exception {
        // Both maps are rebuilt on each getter call, so a change to a returned map is lost on the
        // next call.
        return new ReleasesExtensionData() {
            @Override
            public Map<String, Throwable> getErrorsById() {
                return Maps.newHashMap();
            }

            @Override
            public Map<String, ReleaseExtensionLinkData> getEnrichtmentData() {
                Map<String, ReleaseExtensionLinkData> retVal = Maps.newHashMap();
                //TODO Make a mock data source that let's this be updated
                ReleaseExtensionLinkData data42 = Mockito.mock(ReleaseExtensionLinkData.class);
                Mockito.when(data42.getLink()).thenReturn("42");
                ReleaseExtensionLinkData data1 = Mockito.mock(ReleaseExtensionLinkData.class);
                Mockito.when(data1.getLink()).thenReturn("1");
                ReleaseExtensionLinkData data2 = Mockito.mock(ReleaseExtensionLinkData.class);
                Mockito.when(data2.getLink()).thenReturn("2");
                retVal.put("42", data42);
                retVal.put("1", data1);
                retVal.put("2", data2);
                return retVal;
            }
        };
    }

    @Nonnull
    @Override
    public ReleaseSyncResult synchronizeReleaseData(@Nonnull VersionsBulkSyncRequest request) throws Exception {
        // ReleaseSyncResult serves as a functional interface here. Its one method returns
        // Collections.emptyList(), which is immutable.
        return Collections::emptyList;
    }

    @Override
    public String getReleaseName(@Nonnull Long fixVersionId) throws Exception {
        return null;
    }
}
