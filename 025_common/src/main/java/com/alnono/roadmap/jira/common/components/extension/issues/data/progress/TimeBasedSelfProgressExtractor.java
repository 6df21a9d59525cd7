/*
 * Turns status data keyed by issue id into each issue's own time-based progress, ignoring
 * children. The doneIsDone setting is chosen once, when the extractor is built.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.progress;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

/**
 * Gives every issue its own time-based progress, passing doneIsDone to each entry unchanged. An
 * empty input gives an empty map.
 */
@Immutable
class TimeBasedSelfProgressExtractor implements SelfProgressExtractor {

    /**
     * Fixed for the extractor's lifetime, so every map it returns uses the same done rule.
     */
    private final boolean doneIsDone;

    TimeBasedSelfProgressExtractor(boolean doneIsDone) {
        this.doneIsDone = doneIsDone;
    }

    @Override
    public Map<String, ProgressData> getProgressData(Map<String, JiraLinkEnrichmentData> statusData) {
        Map<String, ProgressData> linkProgresses = Maps.newHashMap();
        for (Map.Entry<String, JiraLinkEnrichmentData> entry : statusData.entrySet()) {
            JiraLinkEnrichmentData status = entry.getValue();
            // TimeBasedFullProgressCalculator builds the same per-node value before combining it
            // with the children's, so the two agree for leaves given the same doneIsDone.
            ProgressData progress = ExtensionLinkProgress.createTimeBasedSelfProgress(status, doneIsDone);
            linkProgresses.put(entry.getKey(), progress);
        }
        return linkProgresses;
    }
}
