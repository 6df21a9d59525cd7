/*
 * Stand-in for the host's API (com.atlassian.jira.security.groups.GroupManager), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.security.groups;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

public interface GroupManager {

    Group getGroup(String groupName);

    Collection<String> getGroupNamesForUser(String userName);

    Collection<Group> getGroupsForUser(User user);

    Collection<Group> getGroupsForUser(ApplicationUser user);

    boolean isUserInGroup(User user, Group group);
}
