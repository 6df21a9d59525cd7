/*
 * Answers the roadmap's user and group questions using Jira's user, group and permission services.
 * getActiveUserData derives the current user's key, group names and admin flags. listGroups uses
 * those flags to choose between the picker search's groups and the user's own groups, then filters
 * and caps them. listUsers hands the search to a user search bridge, and removeMissingEntries
 * drops permission entries whose group or user no longer exists.
 */
package com.alnono.roadmap.jira.common.components.extension.users;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.bc.group.search.GroupPickerSearchService;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.rm.common.bridges.jira.user.UserSearchServiceBridge;
import com.atlassian.rm.common.bridges.jira.user.UserSearchServiceBridgeProxy;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.extensions.users.UserData;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListItem;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraUserExtension implements UserExtension {

    /**
     * Query passed to the group picker search in getAllGroups.
     */
    private static final String EMPTY_QUERY = "";

    private final JiraAuthenticationContext authenticationContext;
    private final GroupManager groupManager;
    private final GroupPickerSearchService groupPickerSearchService;
    private final UserManager userManager;
    private final GlobalPermissionManager globalPermissionManager;
    private final UserSearchServiceBridgeProxy userSearchServiceBridgeProxy;

    @Autowired
    public JiraUserExtension(final JiraAuthenticationContext authenticationContext,
                             final GroupManager groupManager,
                             final GroupPickerSearchService groupPickerSearchService,
                             final UserManager userManager,
                             final GlobalPermissionManager globalPermissionManager,
                             final UserSearchServiceBridgeProxy userSearchServiceBridgeProxy) {
        this.authenticationContext = authenticationContext;
        this.groupManager = groupManager;
        this.groupPickerSearchService = groupPickerSearchService;
        this.userManager = userManager;
        this.globalPermissionManager = globalPermissionManager;
        this.userSearchServiceBridgeProxy = userSearchServiceBridgeProxy;
    }

    /**
     * Group IDs are the group names. The administrator flag is also true for system admins, so a
     * system admin gets both flags true.
     */
    @Override
    public UserData getActiveUserData() {
        ApplicationUser user = authenticationContext.getUser();
        Collection<Group> groups = groupManager.getGroupsForUser(user);
        Set<String> groupIds = groups.stream().map(Group::getName).collect(Collectors.toSet());
        // legacy global permission ids: 44 system admin, 0 admin
        boolean sysAdmin = this.globalPermissionManager.hasPermission(44, user);
        boolean administrator = this.globalPermissionManager.hasPermission(0, user) || sysAdmin;
        return new UserData(user.getKey(), groupIds, administrator, sysAdmin);
    }

    /**
     * Returns false for every input, so listGroups never drops a group on this test.
     */
    @Override
    public boolean doesGroupSysadminRestrictionApply(UserData userData, String group) {
        return false;
    }

    /**
     * Formats "display name (user name)" for a user key; unknown keys give null.
     */
    @Override
    public String getDisplayName(String userId) {
        ApplicationUser user = userManager.getUserByKey(userId);
        if (user != null) {
            return String.format("%s (%s)", user.getDisplayName(), user.getName());
        } else {
            return null;
        }
    }

    /**
     * Keeps surviving entries in input order. Only a holder type of exactly "group" is checked as
     * a group name; any other holder type, including null, is looked up as a user key.
     */
    @Override
    public <T extends IPermission> List<T> removeMissingEntries(Iterable<T> entries) {
        List<T> retVal = new ArrayList<>();
        for (T entry : entries) {
            if ("group".equals(entry.getHolderType())) {
                if (groupManager.getGroup(entry.getHolderId()) != null) {
                    retVal.add(entry);
                }
            } else {
                if (userManager.getUserByKey(entry.getHolderId()) != null) {
                    retVal.add(entry);
                }
            }
        }

        return retVal;
    }

    @Override
    public List<RestGroupAndUserListItem> listGroups(String query, List<String> excludes, int maxResults) {
        // Lowercasing both sides makes the contains match ignore case; a null query skips text
        // filtering entirely.
        String lowerCaseQuery = query != null ? query.toLowerCase() : query;
        UserData user = getActiveUserData();
        List<RestGroupAndUserListItem> retVal = new ArrayList<>();

        // Administrators and system admins pick from the picker search result; other users pick
        // only from groups they belong to.
        Collection<Group> groups = user.isAdministrator() || user.isSysAdmin() ?
                getAllGroups() :
                this.groupManager.getGroupsForUser(authenticationContext.getUser());

        for (Group group : groups) {
            // The cap is checked before each add, so maxResults 2 stops after two matches, 0
            // returns an empty list, and a negative value never stops the loop.
            if (retVal.size() == maxResults) {
                break;
            }

            String groupName = group.getName();
            // Excludes compare exact, case-sensitive names, unlike the query. For example, query
            // "Dev" keeps "developers" and "DevOps", but excludes ["devops"] removes neither.
            if ((excludes != null && excludes.contains(groupName)) ||
                    query != null && !groupName.toLowerCase().contains(lowerCaseQuery) ||
                    doesGroupSysadminRestrictionApply(user, group.getName())) {
                continue;
            }

            // The group name serves as both label and ID, with no user name.
            RestGroupAndUserListItem item = new RestGroupAndUserListItem(group.getName(), null, group.getName());
            retVal.add(item);
        }

        return retVal;
    }

    /**
     * Matching, limiting and exclusion are left to the bridge, which searches as the current user;
     * a null maxResults becomes an empty Optional. Each item carries the display name, user name
     * and key.
     */
    @Override
    public List<RestGroupAndUserListItem> listUsers(String query, List<String> excludes, @Nullable Integer maxResults) {
        UserSearchServiceBridge userSearchServiceBridge = userSearchServiceBridgeProxy.get();

        List<RestGroupAndUserListItem> retVal = new ArrayList<>();

        for (ApplicationUser user : userSearchServiceBridge.findUsersByName(authenticationContext.getUser(), query, Optional.ofNullable(maxResults), excludes)) {
            RestGroupAndUserListItem item = new RestGroupAndUserListItem(user.getDisplayName(), user.getName(), user.getKey());
            retVal.add(item);
        }

        return retVal;
    }

    private List<Group> getAllGroups() {
        return groupPickerSearchService.findGroups(EMPTY_QUERY);
    }
}
