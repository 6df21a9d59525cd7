/*
 * Stand-in for the host's API (com.atlassian.jira.issue.issuetype.IssueType), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.issuetype;

public interface IssueType {

    String getId();

    String getName();

    String getDescription();

    String getIconUrl();

    String getIconUrlHtml();

    String getNameTranslation();

    boolean isSubTask();
}
