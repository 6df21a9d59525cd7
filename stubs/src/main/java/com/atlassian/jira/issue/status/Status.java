/*
 * Stand-in for the host's API (com.atlassian.jira.issue.status.Status), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.status;

import com.atlassian.jira.issue.status.category.StatusCategory;

public interface Status {

    String getId();

    String getName();

    String getIconUrlHtml();

    StatusCategory getStatusCategory();
}
