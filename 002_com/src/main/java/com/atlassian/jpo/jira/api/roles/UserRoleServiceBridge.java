package com.atlassian.jpo.jira.api.roles;

import com.atlassian.jira.user.ApplicationUser;

/**
 * Application roles of the Jira version in use.
 */
public interface UserRoleServiceBridge {

    boolean isRenaissanceEnabled();

    boolean hasSoftwareRole(ApplicationUser user);
}
