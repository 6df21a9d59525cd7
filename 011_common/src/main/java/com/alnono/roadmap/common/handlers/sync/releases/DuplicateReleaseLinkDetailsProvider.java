/*
 * Turns a release link value into a readable label for duplicate-link messages by treating it as a
 * numeric release id and asking the release extension for its name.
 */
package com.alnono.roadmap.common.handlers.sync.releases;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtension;
import com.alnono.roadmap.common.handlers.sync.DuplicateLinkDetailsProvider;

public class DuplicateReleaseLinkDetailsProvider implements DuplicateLinkDetailsProvider {

    private static final Log LOGGER = Log.with(DuplicateReleaseLinkDetailsProvider.class);
    private ReleaseExtension releaseExtension;

    public DuplicateReleaseLinkDetailsProvider(ReleaseExtension releaseExtension) {
        this.releaseExtension = releaseExtension;
    }

    @Override
    public String getDetailsInfoForLink(String link) {
        try {
            // Any failure, including a non-numeric link such as "abc", is logged and the raw link
            // is returned as the label instead.
            return releaseExtension.getReleaseName(Long.parseLong(link));
        } catch (Exception e) {
            LOGGER.warn("Could not retrieve fix version name for id {}.", link, e);
            return link;
        }
    }
}
