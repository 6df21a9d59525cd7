/*
 * Carries the per-ID display data built when linked versions are read, with the map stored and
 * returned as passed in. Entries that could not be loaded are simply absent from the map.
 * getErrorsById returns a new empty map on each call, so no per-ID errors are ever reported.
 */
package com.alnono.roadmap.jira.common.components.extension.release;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.releases.ReleaseExtensionLinkData;
import com.alnono.roadmap.common.extensions.releases.ReleasesExtensionData;

import java.util.Map;

class JiraReleasesExtensionData implements ReleasesExtensionData {
    private final Map<String, ReleaseExtensionLinkData> enrichmentData;

    public JiraReleasesExtensionData(Map<String, ReleaseExtensionLinkData> enrichmentData) {
        this.enrichmentData = enrichmentData;
    }

	@Override
	public Map<String, Throwable> getErrorsById() {
		return Maps.newHashMap();
	}

    @Override
    public Map<String, ReleaseExtensionLinkData> getEnrichtmentData() {
        return enrichmentData;
    }
}
