/*
 * Stand-in for the host's API (com.atlassian.jira.project.version.VersionManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.project.version;

import com.atlassian.jira.project.Project;

import java.util.List;

public interface VersionManager {

    Version getVersion(Long id);

    List<Version> getVersions(Long projectId);

    List<Version> getVersions(Project project);
}
