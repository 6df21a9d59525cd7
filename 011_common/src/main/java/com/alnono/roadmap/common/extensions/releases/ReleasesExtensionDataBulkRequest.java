/*
 * Request object that carries the set of extension link strings to send to a ReleaseExtension. It
 * is built by two static factories, one wrapping a single link and one collecting the links of a
 * set of releases, and the private constructor seals the set behind an unmodifiable view.
 */
package com.alnono.roadmap.common.extensions.releases;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Joiner;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.releases.IRelease;

import java.util.Collections;
import java.util.List;
import java.util.Set;

class ReleasesExtensionDataBulkRequest implements ReleaseExtensionDataRequest {

    private static final Log LOGGER = Log.with(ReleasesExtensionDataBulkRequest.class);

    /**
     * Despite the name, holds extension link strings, which the extension answers per link.
     */
    private final Set<String> versionIds;

    private ReleasesExtensionDataBulkRequest(Set<String> extensionLinks) {
        // An unmodifiable view, not a copy. Both factories build the set locally and keep no other
        // reference, so nothing can change it afterwards.
        versionIds = Collections.unmodifiableSet(extensionLinks);
    }

    @Override
    public Set<String> getExtensionLinks() {
        return versionIds;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        return "ReleasesExtensionDataBulkRequest{" +
                "versionIds=" + Joiner.on(",").join(versionIds) +
                '}';
    }

    static ReleaseExtensionDataRequest createForLink(String link) {
        // Always one element, even if link duplicates some other request.
        return new ReleasesExtensionDataBulkRequest(Sets.newHashSet(link));
    }

    static ReleaseExtensionDataRequest createFromReleases(Set<IRelease> releases) {
        LOGGER.debug("create request for releases: {}", Joiner.on(",").join(releases));
        Set<String> links = Sets.newHashSet();
        // Releases that share a link collapse into one entry: two releases both linked to "x"
        // produce a request with just "x".
        for (IRelease release : releases) {
            List<? extends IExtensionLink> extensionLinks = release.getExtensionLinks();
            for (IExtensionLink extensionLink : extensionLinks) {
                String stringLink = extensionLink.getExtensionLink();
                // Null links are dropped so the request never asks for a null key.
                if (stringLink != null) {
                    links.add(stringLink);
                }
            }
        }
        ReleasesExtensionDataBulkRequest request = new ReleasesExtensionDataBulkRequest(links);
        LOGGER.debug("created request: {}", request);
        return request;
    }

}
