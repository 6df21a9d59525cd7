/*
 * Stand-in for the host's API (com.atlassian.jira.config.PriorityManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.config;

import com.atlassian.jira.issue.priority.Priority;

import java.util.List;

public interface PriorityManager {

    List<Priority> getPriorities();

    Priority getDefaultPriority();
}
