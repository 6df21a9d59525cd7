/*
 * Stand-in for the host's API (com.atlassian.jira.security.GlobalPermissionManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.security;

import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

public interface GlobalPermissionManager {

    boolean hasPermission(int permissionType, User user);

    boolean hasPermission(int permissionType, ApplicationUser user);

    boolean hasPermission(GlobalPermissionKey permissionKey, ApplicationUser user);
}
