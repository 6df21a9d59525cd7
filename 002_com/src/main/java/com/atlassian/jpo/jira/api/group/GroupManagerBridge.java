package com.atlassian.jpo.jira.api.group;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.user.ApplicationUser;

import java.util.Collection;

/**
 * Group look-ups of the Jira version in use.
 */
public interface GroupManagerBridge {

    Collection<Group> getGroupsForUser(ApplicationUser user);
}
