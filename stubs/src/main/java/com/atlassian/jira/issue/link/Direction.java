/*
 * Stand-in for the host's API (com.atlassian.jira.issue.link.Direction), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.issue.link;

public enum Direction {
    IN, OUT
}
