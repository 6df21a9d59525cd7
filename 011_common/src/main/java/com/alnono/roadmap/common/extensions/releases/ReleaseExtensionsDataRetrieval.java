/*
 * Fetches extension link data for releases in one round trip. ReleasesExtensionDataBulkRequest
 * gathers every non-null link string of the given releases into one request, ReleaseExtension
 * answers it, and mergeData maps the returned per-link data back onto the releases that own those
 * links. A single link can also be looked up on its own.
 */
package com.alnono.roadmap.common.extensions.releases;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.util.RmUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReleaseExtensionsDataRetrieval {

    private static final Log LOGGER = Log.with(ReleaseExtensionsDataRetrieval.class);

    private final ReleaseExtension releaseExtension;

    /**
     * Package-private; outside code gets instances through the static create factory.
     */
    ReleaseExtensionsDataRetrieval(ReleaseExtension releaseExtension) {
        this.releaseExtension = releaseExtension;
    }

    /**
     * Requests the extension link data for the given releases.
     *
     * @param releases releases to retrieve data for. Must not be null.
     * @return mapping of releases to the set of extension link data for each release
     * @throws Exception on any unexpected error
     */
    public Map<IRelease, Set<ReleaseExtensionLinkData>> getExtensionLinkData(Set<IRelease> releases) throws Exception {
        // Fails fast with a clear message before the set is joined for logging or walked to build
        // the request.
        Preconditions.checkNotNull(releases, "release set must not be null");
        LOGGER.debug("get extension link data for releases: {}", Joiner.on(",").join(releases));
        Map<IRelease, Set<ReleaseExtensionLinkData>> releaseToLinkDataMap = Maps.newHashMap();

        ReleaseExtensionDataRequest request = ReleasesExtensionDataBulkRequest.createFromReleases(releases);
        // One call to the extension covers the links of all releases.
        ReleasesExtensionData releasesExtensionData = releaseExtension.getReleasesExtensionData(request);

        // A release none of whose links got data back gets no key at all, so callers must treat a
        // missing key as "no data" rather than expect an empty set.
        mergeData(releases, releasesExtensionData, releaseToLinkDataMap);
        LOGGER.debug("data retrieval successful");
        return releaseToLinkDataMap;
    }

    public ReleaseExtensionLinkData getExtensionLinkDataForSingleLink(String link) throws Exception {
        Preconditions.checkNotNull(link, "Link version id must not be null");
        ReleaseExtensionDataRequest request = ReleasesExtensionDataBulkRequest.createForLink(link);
        ReleasesExtensionData data = releaseExtension.getReleasesExtensionData(request);
        // Any reported error discards the whole answer. Both that case and an unknown link return
        // null, so callers cannot tell them apart.
        if (data.getErrorsById().isEmpty()) {
            return data.getEnrichtmentData().get(link);
        }
        return null;
    }

    /**
     * A release with links "a" and "b", both present in the returned data, ends up with two
     * entries under that release.
     */
    private void mergeData(Set<IRelease> releases, ReleasesExtensionData releasesExtensionData, Map<IRelease, Set<ReleaseExtensionLinkData>> releaseToLinkDataMap) {
        Map<String, ReleaseExtensionLinkData> linkData = releasesExtensionData.getEnrichtmentData();
        for (IRelease release : releases) {
            List<? extends IExtensionLink> releaseLinks = release.getExtensionLinks();
            for (IExtensionLink releaseLink : releaseLinks) {
                String linkString = releaseLink.getExtensionLink();
                // Links the extension returned no data for are skipped without any fail entry.
                if (linkData.containsKey(linkString)) {
                    RmUtils.addToKeyedSets(releaseToLinkDataMap, release, linkData.get(linkString));
                }
            }
        }
    }

    public static ReleaseExtensionsDataRetrieval create(ReleaseExtension releaseExtension) {
        return new ReleaseExtensionsDataRetrieval(releaseExtension);
    }

}
