/*
 * Stand-in for the host's API (com.atlassian.jira.config.StatusManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.config;

import com.atlassian.jira.issue.status.Status;

public interface StatusManager {

    Status getStatus(String id);
}
