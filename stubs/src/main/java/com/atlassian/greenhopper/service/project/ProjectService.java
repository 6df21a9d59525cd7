/*
 * Stand-in for the host's API (com.atlassian.greenhopper.service.project.ProjectService), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.greenhopper.service.project;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.greenhopper.project.ProjectType;
import com.atlassian.greenhopper.service.ServiceOutcome;
import com.atlassian.jira.project.Project;

public interface ProjectService {

    ServiceOutcome<Project> createProject(User user, String name, String key, String description, String lead, String url,
            Long assigneeType, Long avatarId);

    ServiceOutcome<Project> createProject(User user, String name, String key, String description, String lead, String url,
            Long assigneeType, Long avatarId, ProjectType projectType);
}
