/*
 * Stand-in for the host's API (com.atlassian.jira.project.version.Version), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.project.version;

import com.atlassian.jira.project.Project;

import java.util.Date;

public interface Version {

    Long getId();

    String getName();

    String getDescription();

    Long getProjectId();

    Project getProjectObject();

    Date getStartDate();

    Date getReleaseDate();
}
