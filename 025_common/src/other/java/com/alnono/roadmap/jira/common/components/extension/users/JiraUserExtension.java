/*
 * Adapts Jira's authentication, group, user and global-permission services to the UserExtension
 * interface. It reports the logged-in user's key, group names and administrator flag, formats a
 * user key as a readable name, drops permission entries whose group or user no longer exists, and
 * lists groups or users that match a text query up to a limit. The constructor receives all four
 * services, and the methods keep no state between calls.
 */
package com.alnono.roadmap.jira.common.components.extension.users;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.extensions.users.UserData;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListItem;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraUserExtension implements UserExtension {

    private final JiraAuthenticationContext authenticationContext;
    private final GroupManager groupManager;
    private final UserManager userManager;
    private final GlobalPermissionManager globalPermissionManager;

    @Autowired
    public JiraUserExtension(JiraAuthenticationContext authenticationContext, GroupManager groupManager, UserManager userManager, GlobalPermissionManager globalPermissionManager) {
        this.authenticationContext = authenticationContext;
        this.groupManager = groupManager;
        this.userManager = userManager;
        this.globalPermissionManager = globalPermissionManager;
    }

    @Override
    public UserData getActiveUserData() {
        ApplicationUser user = authenticationContext.getUser();

        Collection<Group> groups = groupManager.getGroupsForUser(user.getDirectoryUser());
        // Group IDs are group names. The set drops duplicates.
        Set<String> groupIds = Sets.newHashSet(Iterables.transform(groups, new Function<Group, String>() {
            @Override
            public String apply(@Nullable Group group) {
                return group.getName();
            }
        }));
        // Holding either global permission marks the user as administrator.
        boolean administrator = globalPermissionManager.hasPermission(0, user) || globalPermissionManager.hasPermission(44, user);
        // The ID returned is the user key, not the login name. getDisplayName and
        // removeMissingEntries look users up by that same key.
        return new UserData(user.getKey(), groupIds, administrator);
    }

    @Override
    public String getDisplayName(String userId) {
        ApplicationUser user = userManager.getUserByKey(userId);
        if (user != null) {
            // Display name followed by key, e.g. "Admin (admin)".
            return String.format("%s (%s)", user.getDisplayName(), user.getKey());
        } else {
            // An unknown key yields null instead of throwing.
            return null;
        }


    }

    @Override
    public <T extends IPermission> List<T> removeMissingEntries(Iterable<T> entries) {
        // Builds a new list and leaves the input untouched. Entries that are kept stay in their
        // original order.
        List<T> retVal = Lists.newArrayList();
        for (T entry: entries) {
            // Any holder type other than "group", including null, is treated as a user key.
            if ("group".equals(entry.getHolderType())) {
                // check group!
                if (groupManager.getGroup(entry.getHolderId()) != null) {
                    retVal.add(entry);
                }
            } else {
                // check user
                if (userManager.getUserByKey(entry.getHolderId()) != null) {
                    retVal.add(entry);
                }
            }
        }

        return retVal;
    }

    @Override
    public List<RestGroupAndUserListItem> listGroups(String query, List<String> excludes, long maxResults) {
        List<RestGroupAndUserListItem> retVal = Lists.newArrayList();

        for (Group group: userManager.getAllGroups()) {
            // The size is checked before each add, so at most maxResults items come back. A limit
            // of 0 returns an empty list at once, and a negative limit never equals the size, so
            // every match is returned.
            if (retVal.size() == maxResults) {
                break;
            }

            String groupName = group.getName();
            // Excludes must match the name exactly, while the query is a case-insensitive
            // substring test. For example, query "DEV" keeps "jira-developers". A null excludes
            // list or a null query skips that filter.
            if ((excludes != null && excludes.contains(groupName))
                    || (query != null && !groupName.toLowerCase().contains(query.toLowerCase()))) {
                continue;
            }
            // The group name serves as both label and ID.
            RestGroupAndUserListItem item = new RestGroupAndUserListItem(group.getName(), group.getName());

            retVal.add(item);
        }

        return retVal;
    }

    @Override
    public List<RestGroupAndUserListItem> listUsers(String query, List<String> excludes, long maxResults) {
        List<RestGroupAndUserListItem> retVal = Lists.newArrayList();

        for (ApplicationUser user: userManager.getAllApplicationUsers()) {
            if (retVal.size() == maxResults) {
                break;
            }

            String userName = user.getName();
            String userDisplayName = user.getDisplayName();
            String userKey = user.getKey();
            // Users are excluded by key, but the query is tested against both login name and
            // display name. A match on either is enough, and a null name simply doesn't match.
            if (excludes != null && excludes.contains(userKey)) {
                continue;
            }
            if (query != null) {
                boolean match = false;
                if (userName != null && userName.toLowerCase().contains(query.toLowerCase())) {
                    match = true;
                }
                if (userDisplayName != null && userDisplayName.toLowerCase().contains(query.toLowerCase())) {
                    match = true;
                }
                if (!match) {
                    continue;
                }
            }
            // The label is the display name and the ID is the key, so an ID returned here can be
            // passed back in excludes.
            RestGroupAndUserListItem item = new RestGroupAndUserListItem(userDisplayName, userKey);

            retVal.add(item);
        }

        return retVal;
    }
}
