/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.jira.config.PriorityManager;
import com.atlassian.jira.issue.priority.Priority;

import java.util.ArrayList;
import java.util.List;

// The priorities in their order, and the one new issues get (none until set).
public class MemoryPriorityManager implements PriorityManager {

    private final List<Priority> priorities = new ArrayList<Priority>();
    private Priority defaultPriority;

    public synchronized void addPriority(final Priority priority) {
        priorities.add(priority);
    }

    public synchronized void setDefaultPriority(final Priority defaultPriority) {
        this.defaultPriority = defaultPriority;
    }

    @Override
    public synchronized List<Priority> getPriorities() {
        return new ArrayList<Priority>(priorities);
    }

    @Override
    public synchronized Priority getDefaultPriority() {
        return defaultPriority;
    }
}
