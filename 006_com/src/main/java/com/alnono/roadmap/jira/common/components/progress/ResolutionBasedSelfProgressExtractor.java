/*
 * Maps each issue key in the status data to a progress built only from that issue's resolution
 * status, with no hierarchy involved.
 */
package com.alnono.roadmap.jira.common.components.progress;

import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;

import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
class ResolutionBasedSelfProgressExtractor implements SelfProgressExtractor {

    @Override
    public Map<String, IExtensionLinkProgress> getProgressData(Map<String, IExtensionLinkStatusData> statusData) {
        // A new map is built on each call and holds exactly the keys of statusData, so an empty
        // input yields an empty map.
        Map<String, IExtensionLinkProgress> linkProgresses = Maps.newHashMap();
        for (Map.Entry<String, IExtensionLinkStatusData> entry : statusData.entrySet()) {
            IExtensionLinkStatusData status = entry.getValue();
            IExtensionLinkProgress progress = ExtensionLinkProgress.createResolutionSelfProgress(status);
            linkProgresses.put(entry.getKey(), progress);
        }
        return linkProgresses;
    }
}
