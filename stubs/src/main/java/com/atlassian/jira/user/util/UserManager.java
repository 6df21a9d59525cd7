/*
 * Stand-in for the host's API (com.atlassian.jira.user.util.UserManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.user.util;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface UserManager {

    ApplicationUser getUserByKey(String userKey);

    ApplicationUser getUserByName(String userName);

    Collection<ApplicationUser> getAllApplicationUsers();

    Collection<Group> getAllGroups();
}
