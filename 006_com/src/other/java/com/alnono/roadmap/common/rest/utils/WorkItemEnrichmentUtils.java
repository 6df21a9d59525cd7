/*
 * Fills the extension links of REST work items with status, progress and work info supplied by
 * each registered extension. enrichItemsWithStatusAndProgress gathers the link keys tied to the
 * items of a plan and asks every extension for link data covering those keys. It hands each result
 * to extensionLinkDataEnrichtment, which walks every link of every item and copies over what that
 * data holds. The three small helpers at the end wrap the REST entity factories. The item map is
 * changed in place, and nothing is returned.
 */
package com.alnono.roadmap.common.rest.utils;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLink;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkData;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkProgress;
import com.alnono.roadmap.common.data.entities.extensions.IExtensionLinkStatusData;
import com.alnono.roadmap.common.data.entities.workitems.IProgress;
import com.alnono.roadmap.common.data.entities.workitems.IWorkInfo;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.extensions.workitems.IWorkItemExtension;
import com.alnono.roadmap.common.extensions.workitems.ProgressConfiguration;
import com.alnono.roadmap.common.rest.entities.workitems.RestProgress;
import com.alnono.roadmap.common.rest.entities.workitems.RestStatusInfo;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkInfo;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;
import com.alnono.util.RmUtils;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Utility class to group common functions used on various work item endpoints.
 */
public class WorkItemEnrichmentUtils {

    /**
     * adds the status information as well as the total and transitive progress to the items
     */
    public static void enrichItemsWithStatusAndProgress(String planId,
                                                        ProgressConfiguration progressConfiguration,
                                                        Map<String, RestWorkItem> itemMap) throws Exception {
        // The lookup is keyed by the item ids, and its values hold the link keys found per item.
        Map<String, Set<String>> directLinks = Context.getPersistenceLayer().workItems().getDirectExtensionLinksForWorkitems(planId, "", itemMap.keySet());
        // The per-item sets are merged into one set, so each extension gets a single query for all
        // links.
        Set<String> linkKeys = RmUtils.mergeToSet(directLinks.values());

        List<IRoadmapExtension> extensions = Context.getExtensions();
        // Every extension writes into the same link objects, so when two extensions both return
        // data for a link, the one later in Context.getExtensions() sets the values last.
        for (IRoadmapExtension extension : extensions) {
            IWorkItemExtension workItemExtension = extension.getWorkitemExtension();

            IExtensionLinkData extensionLinkData = workItemExtension.getExtensionLinkData(progressConfiguration, linkKeys);

            extensionLinkDataEnrichtment(itemMap, extensionLinkData);
        }
    }

    /**
     * enrichtment of the item map with the extensionlink data
     *
     * @param itemMap the item map to enrich
     * @param extensionLinkData the extension link data  (all items have to be covered)
     */
    private static void extensionLinkDataEnrichtment(Map<String, RestWorkItem> itemMap,
                                                     IExtensionLinkData extensionLinkData) {
        // Every link on every item is visited, not only those found by the lookup above; a link
        // the data knows nothing about is left as it was.
        for (RestWorkItem restWorkItem : itemMap.values()) {
            for (IExtensionLink extensionLink : restWorkItem.getExtensionLinks()) {
                String link = extensionLink.getExtensionLink();

                IExtensionLinkStatusData statusData = extensionLinkData.getStatusData(link);
                // Status data gates the whole update: without it, neither progress nor work info
                // is set for that link.
                if (statusData != null) {
                    extensionLink.setStatusInfo(RestStatusInfo.from(statusData));

                    IExtensionLinkProgress fullProgress = extensionLinkData.getFullProgress(link);
                    // Each progress value is set only when present, so an absent one keeps
                    // whatever the link already held.
                    if (fullProgress != null) {

                        extensionLink.setFullProgress(convertProgress(fullProgress));
                    }

                    IExtensionLinkProgress selfProgress = extensionLinkData.getProgress(link);
                    if (selfProgress != null) {
                        extensionLink.setSelfProgress(convertProgress(selfProgress));
                    }

                    extensionLink.setSelfWorkInfo(extractSelfWorkInfo(extensionLinkData.getStatusData(link)));

                    // Full work info is built from the time spent aggregated over the link, passed
                    // on as an Optional that may be absent.
                    extensionLink.setFullWorkInfo(extractFullWorkInfo(link, extensionLinkData));
                }

            }
        }
    }

    private static IWorkInfo extractFullWorkInfo(String link, IExtensionLinkData extensionLinkData) {
        Optional<Long> transitiveTimeSpent = extensionLinkData.getAggregatedTimeSpentOnLink(link);
        return RestWorkInfo.createFullWorkInfoFrom(transitiveTimeSpent);
    }

    /**
     * Self work info is derived from the same status data that gated this update.
     */
    private static IWorkInfo extractSelfWorkInfo(IExtensionLinkStatusData statusData) {
        return RestWorkInfo.createSelfWorkInfoFrom(statusData);
    }

    private static IProgress convertProgress(IExtensionLinkProgress progress) {
        return RestProgress.from(progress);
    }
}
