/*
 * Stand-in for the host's API (com.atlassian.jira.config.ConstantsManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.config;

import com.atlassian.jira.issue.issuetype.IssueType;

public interface ConstantsManager {

    IssueType getIssueTypeObject(String id);
}
