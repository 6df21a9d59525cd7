package com.alnono.roadmap.common.data.entities.releases;

import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionLinkData;

/**
 * A link of a release to a version of the issue tracker, which the version's data can enrich.
 */
public interface IReleaseExtensionLink extends IExtensionLink {

    void enrich(ReleaseExtensionLinkData data);
}
