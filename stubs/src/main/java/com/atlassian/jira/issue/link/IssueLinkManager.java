/*
 * Stand-in for the host's API (com.atlassian.jira.issue.link.IssueLinkManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.link;

public interface IssueLinkManager {

    boolean isLinkingEnabled();
}
