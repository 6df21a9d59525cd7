/*
 * Stand-in for the host's API (com.atlassian.jira.user.UserPropertyManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.user;

import com.atlassian.crowd.embedded.api.User;
import com.opensymphony.module.propertyset.PropertySet;

public interface UserPropertyManager {

    PropertySet getPropertySet(ApplicationUser user);

    PropertySet getPropertySet(User user);
}
