/*
 * Part of the stand-in for the host's API, which no registry serves:
 * an implementation of the host API that the host-side code runs on.
 */
package com.atlassian.jira.memory;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.crowd.embedded.api.User;
import com.atlassian.jira.bc.group.search.GroupPickerSearchService;
import com.atlassian.jira.bc.user.search.UserSearchParams;
import com.atlassian.jira.bc.user.search.UserSearchService;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.ApplicationUsers;
import com.atlassian.jira.user.util.UserManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

// Users, groups and who is in which group, kept in memory; user keys are the lower-cased user names.
// A search matches users whose name or display name, and groups whose name, contain the query, ignoring case.
public class MemoryUserManager implements UserManager, GroupManager, UserSearchService, GroupPickerSearchService {

    private final Map<String, ApplicationUser> usersByKey = new LinkedHashMap<String, ApplicationUser>();
    private final Map<String, Group> groupsByName = new LinkedHashMap<String, Group>();
    private final Map<String, Set<String>> groupNamesByUserKey = new LinkedHashMap<String, Set<String>>();

    public synchronized ApplicationUser addUser(final String name, final String displayName, final String emailAddress) {
        final ApplicationUser user = ApplicationUsers.from(new MemoryUser(name, displayName, emailAddress));
        usersByKey.put(user.getKey(), user);
        return user;
    }

    public synchronized Group addGroup(final String name) {
        Group group = groupsByName.get(name.toLowerCase());
        if (group == null) {
            group = new MemoryGroup(name);
            groupsByName.put(name.toLowerCase(), group);
        }
        return group;
    }

    public synchronized void addUserToGroup(final ApplicationUser user, final String groupName) {
        final Group group = addGroup(groupName);
        Set<String> names = groupNamesByUserKey.get(user.getKey());
        if (names == null) {
            names = new LinkedHashSet<String>();
            groupNamesByUserKey.put(user.getKey(), names);
        }
        names.add(group.getName());
    }

    @Override
    public synchronized ApplicationUser getUserByKey(final String userKey) {
        return userKey == null ? null : usersByKey.get(userKey);
    }

    @Override
    public synchronized ApplicationUser getUserByName(final String userName) {
        return userName == null ? null : usersByKey.get(userName.toLowerCase());
    }

    @Override
    public synchronized Collection<ApplicationUser> getAllApplicationUsers() {
        return new ArrayList<ApplicationUser>(usersByKey.values());
    }

    @Override
    public synchronized Collection<Group> getAllGroups() {
        return new ArrayList<Group>(groupsByName.values());
    }

    @Override
    public synchronized Group getGroup(final String groupName) {
        return groupName == null ? null : groupsByName.get(groupName.toLowerCase());
    }

    @Override
    public synchronized Collection<String> getGroupNamesForUser(final String userName) {
        final Set<String> names = userName == null ? null : groupNamesByUserKey.get(userName.toLowerCase());
        return names == null ? new ArrayList<String>() : new ArrayList<String>(names);
    }

    @Override
    public synchronized Collection<Group> getGroupsForUser(final User user) {
        final Collection<Group> retVal = new ArrayList<Group>();
        if (user != null) {
            for (String name : getGroupNamesForUser(user.getName())) {
                retVal.add(getGroup(name));
            }
        }
        return retVal;
    }

    @Override
    public synchronized Collection<Group> getGroupsForUser(final ApplicationUser user) {
        return getGroupsForUser(ApplicationUsers.toDirectoryUser(user));
    }

    @Override
    public synchronized boolean isUserInGroup(final User user, final Group group) {
        return user != null && group != null && getGroupsForUser(user).contains(group);
    }

    @Override
    public synchronized List<ApplicationUser> findUsers(final String query, final UserSearchParams params) {
        final List<ApplicationUser> retVal = new ArrayList<ApplicationUser>();
        final String text = query == null ? "" : query.trim().toLowerCase();
        if (text.isEmpty() && !params.allowEmptyQuery()) {
            return retVal;
        }
        // Matches the query anywhere in the user name or display name and never looks at the
        // e-mail address, whereas Jira's user search matches the start of the name, of words in
        // the display name and of the e-mail address.
        for (ApplicationUser user : usersByKey.values()) {
            if (params.getMaxResults() != null && retVal.size() >= params.getMaxResults()) {
                break;
            }
            final boolean matches = user.getName().toLowerCase().contains(text)
                    || user.getDisplayName() != null && user.getDisplayName().toLowerCase().contains(text);
            if (matches && (params.getUserFilter() == null || params.getUserFilter().apply(user.getDirectoryUser()))) {
                retVal.add(user);
            }
        }
        return retVal;
    }

    @Override
    public synchronized List<Group> findGroups(final String query) {
        final List<Group> retVal = new ArrayList<Group>();
        final String text = query == null ? "" : query.trim().toLowerCase();
        for (Group group : groupsByName.values()) {
            if (group.getName().toLowerCase().contains(text)) {
                retVal.add(group);
            }
        }
        return retVal;
    }
}
