/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.jira.project.Project;
import com.atlassian.jira.project.version.Version;

import java.util.Date;

// A version of a project, kept in memory.
public class MemoryVersion implements Version {

    private final Long id;
    private final Project project;
    private final String name;
    private final String description;
    private final Date startDate;
    private final Date releaseDate;

    public MemoryVersion(final Long id, final Project project, final String name, final String description,
            final Date startDate, final Date releaseDate) {
        this.id = id;
        this.project = project;
        this.name = name;
        this.description = description;
        this.startDate = startDate;
        this.releaseDate = releaseDate;
    }

    @Override
    public Long getId() {
        return id;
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
    public Long getProjectId() {
        return project.getId();
    }

    @Override
    public Project getProjectObject() {
        return project;
    }

    @Override
    public Date getStartDate() {
        return startDate;
    }

    @Override
    public Date getReleaseDate() {
        return releaseDate;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Version && id.equals(((Version) o).getId());
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
