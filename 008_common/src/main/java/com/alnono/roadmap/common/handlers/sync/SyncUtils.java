/*
 * Finds tracker links that more than one synced entity shares. The two public checks differ only
 * in the message key they pass. Both run one generic walk over the entities' extension links. That
 * walk keeps a set of the links seen and a set of the links already reported, so each shared link
 * yields exactly one warning however often it occurs. The details provider is asked only about
 * those shared links.
 */
package com.alnono.roadmap.common.handlers.sync;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IExtendable;
import com.alnono.roadmap.common.data.entities.common.IExtensionLink;
import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.handlers.common.violations.ViolationMessage;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * Checks shared by the work item and the release sync.
 */
public final class SyncUtils {

    private SyncUtils() {
    }

    /**
     * One warning per issue that more than one of the work items links to.
     */
    public static List<ViolationMessage> checkForDuplicateIssueLinks(Collection<IWorkItem> workItems,
            DuplicateLinkDetailsProvider detailsProvider) {
        return checkForDuplicateLinks(workItems, "sync-duplicate-issue-link", detailsProvider);
    }

    /**
     * One warning per version that more than one of the releases links to.
     */
    public static List<ViolationMessage> checkForDuplicateReleaseLinks(Collection<IRelease> releases,
            DuplicateLinkDetailsProvider detailsProvider) {
        return checkForDuplicateLinks(releases, "sync-duplicate-release-link", detailsProvider);
    }

    /**
     * Warnings come out in the order in which each link is met for the second time. For example,
     * links A, B, A, A across three entities give one warning, for A. The second A fails links.add
     * and passes duplicates.add. The third A fails links.add and then fails duplicates.add.
     * Entities whose link list is null are skipped. Empty input gives an empty list.
     */
    private static List<ViolationMessage> checkForDuplicateLinks(Collection<? extends IExtendable> entities,
            String message, DuplicateLinkDetailsProvider detailsProvider) {
        List<ViolationMessage> retVal = Lists.newArrayList();
        Set<String> links = Sets.newHashSet();
        Set<String> duplicates = Sets.newHashSet();
        for (IExtendable entity : entities) {
            List<IExtensionLink> entityLinks = entity.getExtensionLinks();
            if (entityLinks == null) {
                continue;
            }
            for (IExtensionLink link : entityLinks) {
                String extensionLink = link.getExtensionLink();
                // The short-circuit matters here: duplicates.add runs only for a link already in
                // links, so a link seen once never enters duplicates.
                if (!links.add(extensionLink) && duplicates.add(extensionLink)) {
                    retVal.add(new ViolationMessage.Impl("warning", message,
                            detailsProvider.getDetailsInfoForLink(extensionLink)));
                }
            }
        }
        return retVal;
    }
}
