/*
 * Builds a read-only snapshot of a Jira status for the roadmap's StatusData interface. The
 * constructor is private, so createInstance is how one is made: it copies the id and name,
 * rewrites the icon URL through IconURLs.adapt with the given base URL, and fills the category key
 * and color only when the Jira instance passes JiraStatusUtil's version gate. Below that gate both
 * stay null and their getters return absent. The done flag comes from JiraStatusUtil.isDone, which
 * applies the same gate.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.status;

import com.atlassian.jira.issue.status.Status;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.extensions.info.InfoExtension;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.roadmap.jira.common.components.utils.IconURLs;

import javax.annotation.Nullable;

public class JiraIssueStatusData implements StatusData {
    private final String id;
    private final String name;
    private final String iconUrl;
    /**
     * Null, together with categoryColor, whenever createInstance skipped the status category;
     * getCategoryKey turns null into Optional.absent.
     */
    private final String categoryKey;
    private final String categoryColor;
    private final boolean done;

    private JiraIssueStatusData(String id,
                                String name,
                                String iconUrl,
                                @Nullable String categoryKey,
                                @Nullable String categoryColor,
                                boolean done)
    {
        this.id = id;
        this.name = name;
        this.iconUrl = iconUrl;
        this.categoryKey = categoryKey;
        this.categoryColor = categoryColor;
        this.done = done;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public Optional<String> getCategoryKey() {
        return Optional.fromNullable(categoryKey);
    }

    @Override
    public Optional<String> getCategoryColor() {
        return Optional.fromNullable(categoryColor);
    }

    @Override
    public boolean isDone() {
        return done;
    }

    public static StatusData createInstance(Status status, InfoExtension jiraInfo, String baseUrl) {
        String categoryKey = null;
        String categoryColor = null;
        // Below the required version getStatusCategory is never called, so the category fields are
        // only read where they can be relied on.
        if (jiraInfo.meetsVersionRequirements(JiraStatusUtil.REQUIRED_VERSION_FOR_STATUS_CATEGORY)) {
            categoryKey = status.getStatusCategory().getKey();
            categoryColor = status.getStatusCategory().getColorName();
        }

        return new JiraIssueStatusData(
                status.getId(),
                status.getName(),
                IconURLs.adapt(baseUrl, status.getIconUrlHtml()),
                categoryKey,
                categoryColor,
                JiraStatusUtil.isDone(jiraInfo, status));
    }
}
