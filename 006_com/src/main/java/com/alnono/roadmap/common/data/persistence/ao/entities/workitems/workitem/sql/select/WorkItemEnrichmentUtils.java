package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.workitems.WorkItemExtensionLinkData;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.extensions.workitems.ProgressData;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.roadmap.common.extensions.workitems.WorkData;
import com.alnono.roadmap.common.extensions.workitems.WorkItemExtension;
import com.alnono.roadmap.common.rest.entities.workitems.RestProgress;
import com.alnono.roadmap.common.rest.entities.workitems.RestStatusInfo;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkInfo;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Enriches work items with status, progress and time spent that the issue tracker knows about their
 * extension links.
 */
public class WorkItemEnrichmentUtils {

    private final WorkItemExtension workItemExtension;

    public WorkItemEnrichmentUtils(WorkItemExtension workItemExtension) {
        this.workItemExtension = workItemExtension;
    }

    /**
     * Enriches the items with what the issue tracker knows about their links. Not restrictive: if
     * the tracker knows nothing, the items stay as they are.
     */
    public void enrichItemsWithStatusAndProgress(ProgressConfiguration progressConfiguration,
            Map<String, RestWorkItem> itemMap) throws Exception {

        // The link keys of every item in one set, so the tracker is asked once for all items.
        // Items whose link list is null add nothing; with no links at all the tracker is still asked.
        Set<String> linkKeys = Sets.newHashSet();
        for (RestWorkItem workItem : itemMap.values()) {
            List<IExtensionLink> links = workItem.getExtensionLinks();
            if (links != null) {
                for (IExtensionLink link : links) {
                    linkKeys.add(link.getExtensionLink());
                }
            }
        }

        WorkItemExtensionLinkData linkData = workItemExtension.getExtensionLinkData(progressConfiguration, linkKeys);
        if (linkData != null) {
            enrich(itemMap, linkData);
        }
    }

    private static void enrich(Map<String, RestWorkItem> itemMap, WorkItemExtensionLinkData linkData) {
        for (RestWorkItem restWorkItem : itemMap.values()) {
            List<IExtensionLink> extensionLinks = restWorkItem.getExtensionLinks();
            if (extensionLinks == null) {
                continue;
            }
            for (IExtensionLink extensionLink : extensionLinks) {
                String link = extensionLink.getExtensionLink();
                // Status data gates everything below it: a link with progress or time data but no
                // status data gets none of it.
                StatusData statusData = linkData.getStatusData(link);
                if (statusData == null) {
                    continue;
                }
                extensionLink.setStatusInfo(RestStatusInfo.from(statusData));

                // A null progress leaves the link's current progress in place.
                ProgressData fullProgress = linkData.getFullProgress(link);
                if (fullProgress != null) {
                    extensionLink.setFullProgress(RestProgress.from(fullProgress));
                }
                ProgressData selfProgress = linkData.getProgress(link);
                if (selfProgress != null) {
                    extensionLink.setSelfProgress(RestProgress.from(selfProgress));
                }

                WorkData timeData = linkData.getTimeData(link);
                if (timeData != null) {
                    extensionLink.setSelfWorkInfo(RestWorkInfo.createSelfWorkInfoFrom(timeData));
                    extensionLink.setFullWorkInfo(RestWorkInfo.createFullWorkInfoFrom(timeData));
                }
            }
        }
    }
}
