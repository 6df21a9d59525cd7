/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.jira.config.ConstantsManager;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

// The issue types, by id.
public class MemoryConstantsManager implements ConstantsManager {

    private final ConcurrentMap<String, IssueType> issueTypes = new ConcurrentHashMap<String, IssueType>();

    public void addIssueType(final IssueType issueType) {
        issueTypes.put(issueType.getId(), issueType);
    }

    @Override
    public IssueType getIssueTypeObject(final String id) {
        return id == null ? null : issueTypes.get(id);
    }
}
