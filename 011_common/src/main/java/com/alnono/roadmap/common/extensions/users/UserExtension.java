package com.alnono.roadmap.common.extensions.users;

import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListItem;

import java.util.List;

/**
 * The host's users and groups: the current user, names, and user/group searches.
 */
public interface UserExtension {

    UserData getActiveUserData();

    boolean doesGroupSysadminRestrictionApply(UserData userData, String group);

    String getDisplayName(String userId);

    /**
     * Drops the permission entries whose user or group no longer exists.
     */
    <T extends IPermission> List<T> removeMissingEntries(Iterable<T> entries);

    List<RestGroupAndUserListItem> listGroups(String query, List<String> excludes, long maxResults);

    List<RestGroupAndUserListItem> listUsers(String query, List<String> excludes, long maxResults);
}
