/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.project.Project;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.PermissionManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

// Project and global permissions granted to users, kept in memory. A user holds only what was granted.
public class MemoryPermissionManager implements PermissionManager, GlobalPermissionManager {

    private final MemoryProjectManager projectManager;
    private final Set<String> projectGrants = Collections.synchronizedSet(new HashSet<String>());
    private final Set<String> globalGrants = Collections.synchronizedSet(new HashSet<String>());

    public MemoryPermissionManager(final MemoryProjectManager projectManager) {
        this.projectManager = projectManager;
    }

    public void grant(final int permissionId, final Project project, final ApplicationUser user) {
        projectGrants.add(permissionId + "/" + project.getId() + "/" + user.getKey());
    }

    public void grantGlobal(final int permissionType, final ApplicationUser user) {
        globalGrants.add(permissionType + "/" + user.getKey());
    }

    public void grantGlobal(final GlobalPermissionKey permissionKey, final ApplicationUser user) {
        globalGrants.add(permissionKey.getKey() + "/" + user.getKey());
    }

    @Override
    public boolean hasPermission(final int permissionsId, final Project project, final ApplicationUser user) {
        // A null user always gets false here, whereas Jira treats a null user as the anonymous
        // user, who holds whatever permission is granted to anyone.
        return project != null && user != null && projectGrants.contains(permissionsId + "/" + project.getId() + "/" + user.getKey());
    }

    @Override
    public boolean hasPermission(final int permissionsId, final Project project, final User user) {
        return hasPermission(permissionsId, project, ApplicationUsers.from(user));
    }

    @Override
    public boolean hasPermission(final int permissionsId, final Issue issue, final ApplicationUser user) {
        return issue != null && hasPermission(permissionsId, issue.getProjectObject(), user);
    }

    @Override
    public boolean hasPermission(final int permissionsId, final Issue issue, final User user) {
        return hasPermission(permissionsId, issue, ApplicationUsers.from(user));
    }

    @Override
    public Collection<Project> getProjects(final int permissionId, final ApplicationUser user) {
        final Collection<Project> retVal = new ArrayList<Project>();
        for (Project project : projectManager.getProjectObjects()) {
            if (hasPermission(permissionId, project, user)) {
                retVal.add(project);
            }
        }
        return retVal;
    }

    @Override
    public Collection<Project> getProjects(final int permissionId, final User user) {
        return getProjects(permissionId, ApplicationUsers.from(user));
    }

    @Override
    public boolean hasPermission(final int permissionType, final ApplicationUser user) {
        return user != null && globalGrants.contains(permissionType + "/" + user.getKey());
    }

    @Override
    public boolean hasPermission(final int permissionType, final User user) {
        return hasPermission(permissionType, ApplicationUsers.from(user));
    }

    @Override
    public boolean hasPermission(final GlobalPermissionKey permissionKey, final ApplicationUser user) {
        // Grants by number and by key are stored under different strings, so a grantGlobal(int)
        // grant is not found by this key check, and the reverse also holds; Jira treats a numbered
        // global permission and its key as one permission.
        return user != null && globalGrants.contains(permissionKey.getKey() + "/" + user.getKey());
    }
}
