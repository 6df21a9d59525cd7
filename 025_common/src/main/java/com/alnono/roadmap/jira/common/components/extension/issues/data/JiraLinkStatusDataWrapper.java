/*
 * Package-private adapter that exposes a link's enrichment data only through the StatusData
 * getters, each passed straight to the wrapped object.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;

/**
 * Hands on only the status of a linked issue, not its tracked time.
 */
class JiraLinkStatusDataWrapper implements StatusData {

    /**
     * Read at every getter call, not copied, so the wrapper shows whatever the wrapped object
     * returns at that moment.
     */
    private final JiraLinkEnrichmentData issueData;

    JiraLinkStatusDataWrapper(JiraLinkEnrichmentData issueData) {
        this.issueData = issueData;
    }

    @Override
    public String getId() {
        return issueData.getId();
    }

    @Override
    public String getName() {
        return issueData.getName();
    }

    @Override
    public String getIconUrl() {
        return issueData.getIconUrl();
    }

    @Override
    public Optional<String> getCategoryKey() {
        return issueData.getCategoryKey();
    }

    @Override
    public Optional<String> getCategoryColor() {
        return issueData.getCategoryColor();
    }

    @Override
    public boolean isDone() {
        return issueData.isDone();
    }
}
