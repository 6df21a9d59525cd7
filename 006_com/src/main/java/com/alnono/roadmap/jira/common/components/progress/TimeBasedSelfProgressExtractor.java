/*
 * Maps each issue key to a progress built from that issue's time-based status, using a fixed
 * doneIsDone setting for all issues.
 */
package com.alnono.roadmap.jira.common.components.progress;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
class TimeBasedSelfProgressExtractor implements SelfProgressExtractor {

    /**
     * Handed unchanged to createTimeBasedSelfProgress for each issue.
     */
    private final boolean doneIsDone;

    TimeBasedSelfProgressExtractor(boolean doneIsDone) {
        this.doneIsDone = doneIsDone;
    }

    @Override
    public Map<String, IExtensionLinkProgress> getProgressData(Map<String, IExtensionLinkStatusData> statusData) {
        // A new map is built on each call with exactly the keys of statusData; an empty input
        // yields an empty map.
        Map<String, IExtensionLinkProgress> linkProgresses = Maps.newHashMap();
        for (Map.Entry<String, IExtensionLinkStatusData> entry : statusData.entrySet()) {
            IExtensionLinkStatusData status = entry.getValue();
            IExtensionLinkProgress progress = ExtensionLinkProgress.createTimeBasedSelfProgress(status, doneIsDone);
            linkProgresses.put(entry.getKey(), progress);
        }
        return linkProgresses;
    }
}
