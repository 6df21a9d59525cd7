package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.google.common.base.Optional;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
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

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A bunch of static util methods facilitating the transformation of entity level persistence fetch results to rest level
 * result objects.
 */
public class WorkItemEnrichmentUtils {

    /**
     * Enriches the RestWorkItem objects with aggregated information (such as status, progress, time spent) obtained from
     * the enabled extensions. Please note that this method is not restrictive, i.e., if no extension data can be
     * obtained, the returned objects may not be enriched with ANY information in the end.
     * 
     * @param progressConfiguration
     *            the progress configuration
     * @param itemMap
     *            the work item map
     * @throws Exception
     *             on error
     */
    public static void enrichItemsWithStatusAndProgress(ProgressConfiguration progressConfiguration,
            Map<String, RestWorkItem> itemMap) throws Exception {

        // Gather the link keys of every item into one set, so each extension is queried once for
        // all items and duplicate keys collapse. Items whose link list is null add nothing. If no
        // item has links, the set is empty but every extension is still queried.
        Set<String> linkKeys = Sets.newHashSet();
        for (RestWorkItem workItem : itemMap.values()) {
            List<IExtensionLink> links = workItem.getExtensionLinks();
            if (links != null) {
                for (IExtensionLink link : links) {
                    linkKeys.add(link.getExtensionLink());
                }
            }
        }

        List<IRoadmapExtension> extensions = Context.getExtensions();
        // Every extension receives the same key set. A later extension that returns status data
        // for a link overwrites what an earlier one set on that link.
        for (IRoadmapExtension extension : extensions) {
            // simply take the given extensionLinkData object and then fill all the information we got for that data
            // object into the links
            IWorkItemExtension ex = extension.getWorkitemExtension();
            IExtensionLinkData extensionLinkData = ex.getExtensionLinkData(progressConfiguration, linkKeys);
            extensionLinkDataEnrichtment(itemMap, extensionLinkData);
        }
    }

    /**
     * Enriches extension links with data from an IExtensionLinkData object.
     * 
     * @param itemMap
     *            the map of items
     * @param extensionLinkData
     *            the extension link data
     */
    private static void extensionLinkDataEnrichtment(Map<String, RestWorkItem> itemMap,
            IExtensionLinkData extensionLinkData) {
        // now for every workitem, check if there is relevant data and if so, add it
        for (RestWorkItem restWorkItem : itemMap.values()) {
            List<IExtensionLink> extensionLinks = restWorkItem.getExtensionLinks();
            if (extensionLinks == null) {
                continue;
            }
            for (IExtensionLink extensionLink : extensionLinks) {
                String link = extensionLink.getExtensionLink();
                // Status data gates everything below it. A link with progress or time-spent data
                // but no status data gets none of it from this extension.
                IExtensionLinkStatusData statusData = extensionLinkData.getStatusData(link);
                if (statusData != null) {
                    extensionLink.setStatusInfo(RestStatusInfo.from(statusData));

                    // extract transient progress & self progress
                    IExtensionLinkProgress fullProgress = extensionLinkData.getFullProgress(link);
                    // A null progress leaves the link's current progress in place, which may have
                    // been set by an earlier extension.
                    if (fullProgress != null) {
                        extensionLink.setFullProgress(convertProgress(fullProgress));
                    }
                    
                    IExtensionLinkProgress selfProgress = extensionLinkData.getProgress(link);
                    if (selfProgress != null) {
                        extensionLink.setSelfProgress(convertProgress(selfProgress));
                    }
                    extensionLink.setSelfWorkInfo(extractSelfWorkInfo(extensionLinkData.getStatusData(link)));
                    // This is set whenever status data exists, even if no aggregated time is
                    // present, because the Optional is passed through as is.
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
     * Extracts self work info from retrieved data.
     * 
     * @param data
     *            the retrieved data
     * @return the extracted self work info
     */
    private static IWorkInfo extractSelfWorkInfo(IExtensionLinkStatusData data) {
        return RestWorkInfo.createSelfWorkInfoFrom(data);
    }

    /**
     * Converts the given progress.
     * 
     * @param progress
     *            the progress to convert
     * @return the converted progress
     */
    private static IProgress convertProgress(IExtensionLinkProgress progress) {
        return RestProgress.from(progress);
    }

}
