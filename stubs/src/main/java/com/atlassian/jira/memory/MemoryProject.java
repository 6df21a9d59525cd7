/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.jira.issue.issuetype.IssueType;
import com.atlassian.jira.project.Project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// A project kept in memory.
public class MemoryProject implements Project {

    private final Long id;
    private final String key;
    private final String name;
    private final String description;
    private final List<IssueType> issueTypes = new ArrayList<IssueType>();

    public MemoryProject(final Long id, final String key, final String name, final String description) {
        this.id = id;
        this.key = key;
        this.name = name;
        this.description = description;
    }

    public void addIssueType(final IssueType issueType) {
        issueTypes.add(issueType);
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getKey() {
        return key;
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
    public Collection<IssueType> getIssueTypes() {
        return new ArrayList<IssueType>(issueTypes);
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Project && id.equals(((Project) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
