/*
 * Turns status data keyed by issue id into each issue's own resolution progress, ignoring any
 * children, for callers that need per-issue values rather than tree totals.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * Gives every status entry a resolution-only progress under the same issue id. An empty input
 * gives an empty map.
 */
@Immutable
class ResolutionBasedSelfProgressExtractor implements SelfProgressExtractor {

    @Override
    public Map<String, ProgressData> getProgressData(Map<String, JiraLinkEnrichmentData> statusData) {
        // A new map is filled, so callers get their own result map and the input map is left
        // unchanged.
        Map<String, ProgressData> linkProgresses = Maps.newHashMap();
        for (Map.Entry<String, JiraLinkEnrichmentData> entry : statusData.entrySet()) {
            JiraLinkEnrichmentData status = entry.getValue();
            // Each value depends only on that entry's status data.
            ProgressData progress = ExtensionLinkProgress.createResolutionSelfProgress(status);
            linkProgresses.put(entry.getKey(), progress);
        }
        return linkProgresses;
    }
}
