/*
 * Answers user and group questions from Jira's services: it builds the current user's key, group
 * names and admin flags, formats display names, filters permission entries down to holders that
 * still exist, and lists matching groups and users. listGroups builds the active user's UserData
 * once through getActiveUserData and passes it to doesGroupSysadminRestrictionApply for each
 * candidate group. Groups are read through GroupManager, UserManager and a group bridge proxy,
 * while user search goes through a separate search bridge proxy.
 */
package com.alnono.roadmap.jira.common.components.extension.users;

import com.atlassian.crowd.embedded.api.Group;
import com.atlassian.jira.config.FeatureManager;
import com.atlassian.jira.security.GlobalPermissionManager;
import com.atlassian.jira.security.JiraAuthenticationContext;
import com.atlassian.jira.security.Permissions;
import com.atlassian.jira.security.groups.GroupManager;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.user.util.UserManager;
import com.atlassian.jpo.jira.api.group.GroupManagerBridgeProxy;
import com.atlassian.jpo.jira.api.user.UserSearchServiceBridgeProxy;
import com.google.common.base.Optional;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.extensions.users.UserData;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListItem;
import com.alnono.roadmap.jira.common.components.utils.Distribution;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JiraUserExtension implements UserExtension {

  /**
   * Group names consulted by doesGroupSysadminRestrictionApply; the list only matters on the
   * OnDemand distribution and for users without system admin.
   */
  private static final List<String> SYSADMIN_RESTRICTED_GROUPS = Lists.newArrayList();

  private final JiraAuthenticationContext authenticationContext;
  private final GroupManager groupManager;
  private final GroupManagerBridgeProxy groupManagerBridgeProxy;
  private final UserManager userManager;
  private final GlobalPermissionManager globalPermissionManager;
  private final FeatureManager featureManager;
  private final UserSearchServiceBridgeProxy userSearchServiceBridgeProxy;

  @Autowired
  public JiraUserExtension(JiraAuthenticationContext authenticationContext, GroupManager groupManager,
                           GroupManagerBridgeProxy groupManagerBridgeProxy, UserManager userManager,
                           GlobalPermissionManager globalPermissionManager, FeatureManager featureManager,
                           UserSearchServiceBridgeProxy userSearchServiceBridgeProxy) {
    this.authenticationContext = authenticationContext;
    this.groupManager = groupManager;
    this.groupManagerBridgeProxy = groupManagerBridgeProxy;
    this.userManager = userManager;
    this.globalPermissionManager = globalPermissionManager;
    this.featureManager = featureManager;
    this.userSearchServiceBridgeProxy = userSearchServiceBridgeProxy;
  }

  @Override
  public UserData getActiveUserData() {
    ApplicationUser user = authenticationContext.getUser();
    Collection<Group> groups = groupManagerBridgeProxy.get().getGroupsForUser(user);
    // Group objects are mapped to their names and collected into a HashSet, so duplicate names
    // collapse into one entry.
    Set<String> groupIds = Sets.newHashSet(Iterables.transform(groups, new Function<Group, String>() {
      @Override
      public String apply(@Nullable Group group) {
        return group.getName();
      }
    }));

    boolean sysAdmin = globalPermissionManager.hasPermission(Permissions.SYSTEM_ADMIN, user);
    boolean administrator = globalPermissionManager.hasPermission(Permissions.ADMINISTER, user);
    // System admin implies administrator: a user with only SYSTEM_ADMIN yields UserData(key,
    // groups, true, true), while one with only ADMINISTER yields (key, groups, true, false).
    administrator = administrator || sysAdmin;
    return new UserData(user.getKey(), groupIds, administrator, sysAdmin);
  }

  /**
   * Does the system admin restriction apply for this group to this user.
   */
  @Override
  public boolean doesGroupSysadminRestrictionApply(UserData userData, String group) {
    // The checks run in order: off OnDemand nothing is restricted, a system admin is exempt
    // everywhere, and only then is the group looked up in the restricted list.
    if (!Distribution.isOnDemand(featureManager)) {
      return false;
    }
    if (userData.isSysAdmin()) {
      return false;
    }

    return SYSADMIN_RESTRICTED_GROUPS.contains(group);
  }

  @Override
  public String getDisplayName(String userId) {
    ApplicationUser user = userManager.getUserByKey(userId);
    if (user != null) {
      // Returns the display name followed by the key in parentheses, e.g. display name Build Bot
      // and key bot1 give "Build Bot (bot1)"; an unknown key gives null.
      return String.format("%s (%s)", user.getDisplayName(), user.getKey());
    } else {
      return null;
    }
  }

  @Override
  public <T extends IPermission> List<T> removeMissingEntries(Iterable<T> entries) {
    List<T> retVal = Lists.newArrayList();
    for (T entry : entries) {
      // Entries keep their input order; a holder type of "group" is resolved by group name, and
      // any other holder type is treated as a user key, so entries whose group or user no longer
      // exists are dropped.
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
  public List<RestGroupAndUserListItem> listGroups(String query, List<String> excludes, long maxResults) {
    // The active user is resolved once and reused for the restriction check on every group.
    UserData user = getActiveUserData();
    List<RestGroupAndUserListItem> retVal = Lists.newArrayList();
    for (Group group : userManager.getAllGroups()) {
      // The cap is tested before the filters, so the loop stops as soon as maxResults groups have
      // been accepted; a maxResults of 0 returns an empty list.
      if (retVal.size() == maxResults) {
        break;
      }

      String groupName = group.getName();
      if (excludes != null && excludes.contains(groupName)) {
        continue; // skip this group if it's in the excludes list
      }

      // Case-insensitive substring match, with a null query matching every group, e.g. query "Dev"
      // keeps "jira-developers".
      if (query != null && !groupName.toLowerCase().contains(query.toLowerCase())) {
        continue;
      }

      if (doesGroupSysadminRestrictionApply(user, group.getName())) {
        continue;
      }

      // The group name serves as both the label and the identifier of the item.
      RestGroupAndUserListItem item = new RestGroupAndUserListItem(group.getName(), group.getName());
      retVal.add(item);
    }
    return retVal;
  }

  @Override
  public List<RestGroupAndUserListItem> listUsers(String query, List<String> excludes, long maxResults) {
    List<RestGroupAndUserListItem> retVal = Lists.newArrayList();

    // The search bridge applies the query, the excludes (by user name) and the limit; the excluded
    // keys are handed on as names, and the returned item carries the key.
    List<String> excludedNames = Lists.newArrayList();
    // A null excludes list is treated as empty, and a key with no matching user is passed on
    // unchanged as a name.
    for (String key : excludes == null ? Collections.<String>emptyList() : excludes) {
      ApplicationUser excluded = userManager.getUserByKey(key);
      excludedNames.add(excluded == null ? key : excluded.getName());
    }
    for (ApplicationUser user : userSearchServiceBridgeProxy.get().findUsersByName(query, Optional.of((int) maxResults), excludedNames)) {
      // Unlike groups, users are listed with the display name as label and the key as identifier;
      // maxResults was narrowed to int by the cast above.
      RestGroupAndUserListItem item = new RestGroupAndUserListItem(user.getDisplayName(), user.getKey());
      retVal.add(item);
    }

    return retVal;
  }

}
