/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.jira.issue.issuetype.IssueType;

// An issue type of the instance; its icon is served under the given URL.
public class MemoryIssueType implements IssueType {

    private final String id;
    private final String name;
    private final String description;
    private final String iconUrl;
    private final boolean subTask;

    public MemoryIssueType(final String id, final String name, final String description, final String iconUrl, final boolean subTask) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.iconUrl = iconUrl;
        this.subTask = subTask;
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
    public String getDescription() {
        return description;
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    @Override
    public String getIconUrlHtml() {
        return iconUrl;
    }

    @Override
    public String getNameTranslation() {
        return name;
    }

    @Override
    public boolean isSubTask() {
        return subTask;
    }
}
