/*
 * Gives the group bridge for Jira below 7.0 by passing the directory user behind the application
 * user to the group manager.
 */
package com.atlassian.jpo.jira.api.group;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jpo.apis.SupportedVersions;

import java.util.Collection;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Before 7.0 the groups are looked up by the directory user behind the application user.
 */
@Component
@SupportedVersions(maxExclusive = "7.0")
public class GroupManagerBridge61 implements GroupManagerBridge {

    private final GroupManager groupManager;

    @Autowired
    GroupManagerBridge61(GroupManager groupManager) {
        this.groupManager = groupManager;
    }

    /**
     * minInclusive keeps its default, so BridgeManager selects this bean for every version under
     * 7.0 and never for 7.0 or later, where maxExclusive excludes it.
     */
    @Override
    public Collection<Group> getGroupsForUser(ApplicationUser user) {
        return groupManager.getGroupsForUser(user.getDirectoryUser());
    }
}
