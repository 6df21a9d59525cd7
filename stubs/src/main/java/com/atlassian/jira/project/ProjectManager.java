/*
 * Stand-in for the host's API (com.atlassian.jira.project.ProjectManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.project;

import com.atlassian.crowd.embedded.api.User;

import java.util.Collection;
import java.util.List;

public interface ProjectManager {

    List<Project> getProjectObjects();

    Project getProjectObj(Long id);

    User getDefaultAssignee(Project project, Collection<?> components);
}
