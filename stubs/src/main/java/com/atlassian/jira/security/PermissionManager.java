/*
 * Stand-in for the host's API (com.atlassian.jira.security.PermissionManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.security;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface PermissionManager {

    boolean hasPermission(int permissionsId, Project project, ApplicationUser user);

    boolean hasPermission(int permissionsId, Project project, User user);

    boolean hasPermission(int permissionsId, Issue issue, ApplicationUser user);

    boolean hasPermission(int permissionsId, Issue issue, User user);

    Collection<Project> getProjects(int permissionId, ApplicationUser user);

    Collection<Project> getProjects(int permissionId, User user);
}
