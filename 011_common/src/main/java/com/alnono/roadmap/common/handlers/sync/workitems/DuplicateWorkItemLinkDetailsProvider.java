package com.alnono.roadmap.common.handlers.sync.workitems;

import com.alnono.roadmap.common.handlers.sync.DuplicateLinkDetailsProvider;

/**
 * An issue link is the key, which names the issue as it is.
 */
public class DuplicateWorkItemLinkDetailsProvider implements DuplicateLinkDetailsProvider {

    @Override
    public String getDetailsInfoForLink(String link) {
        return link;
    }
}
