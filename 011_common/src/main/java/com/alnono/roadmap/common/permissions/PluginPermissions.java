package com.alnono.roadmap.common.permissions;

import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.extensions.users.UserData;
import com.alnono.roadmap.common.extensions.users.UserExtension;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Contains methods to verify permission on the plug-in level.
 * <p>
 * The plug-in permission can be composed of multiple disjunctive rules.
 */
@Component
public final class PluginPermissions {

    private final PortfolioPermissionPersistence permissionPersistence;
    private final UserExtension userExtension;

    /**
     * Constructor.
     * 
     * @param permissionPersistence
     * @param userExtension
     */
    @Autowired
    public PluginPermissions(PortfolioPermissionPersistence permissionPersistence, UserExtension userExtension) {
        this.permissionPersistence = permissionPersistence;
        this.userExtension = userExtension;
    }

    /**
     * Wrapper class to combine multiple {@link PluginPermission} to one disjunctive rule.
     * 
     */
    public static class Or {
        private final PluginPermission[] permissions;

        public Or(PluginPermission... permissions) {
            this.permissions = permissions;
        }

        public PluginPermission[] getPermissions() {
            return permissions;
        }
    }

    /**
     * Builds an OR rule so callers can pass it to check(Or).
     */
    public Or or(PluginPermission... pluginPermissions) {
        return new Or(pluginPermissions);
    }

    /**
     * Checks a combined {@link Or} disjunctive rule for the plug-in permission.
     * 
     * @param pluginPermissions
     * @return true - if the permission succeeds
     * @throws Exception
     */
    public boolean check(Or pluginPermissions) throws Exception {
        UserData userData = userExtension.getActiveUserData();

        // A set, so permissions sharing a target ID are passed only once.
        Set<String> targetIds = Sets.newHashSet();
        for (int i = 0; i < pluginPermissions.getPermissions().length; i++) {
            PluginPermission pluginPermission = pluginPermissions.getPermissions()[i];
            // Admin passes immediately only for administrators. For anyone else its target ID is
            // collected and tested like the rest.
            if (pluginPermission == PluginPermission.Admin && userData.isAdministrator()) {
                return true;
            }
            targetIds.add(pluginPermission.getTargetId());
        }
        // All collected target IDs go to the persistence layer in a single call. An empty Or
        // passes an empty set.
        return checkPermission(userData, targetIds);
    }

    /**
     * Checks the given single plug-in permission.
     * 
     * @param pluginPermission
     * @return true - if the permission succeeds
     * @throws Exception
     */
    public boolean check(PluginPermission pluginPermission) throws Exception {
        // A single permission is wrapped as a one-element OR rule.
        return check(or(pluginPermission));
    }

    /**
     * Checks the given permission(s).
     * 
     * @param pluginPermissions
     * @return true - if the permission succeeds
     * @throws Exception
     */
    public boolean checkOr(PluginPermission... pluginPermissions) throws Exception {
        return check(or(pluginPermissions));
    }

    private boolean checkPermission(UserData userData, Collection<String> targetIds) throws Exception {
        // The user ID and group IDs are sent together, so a grant to either the user or one of
        // their groups is left to the persistence query.
        return permissionPersistence.testPluginPermissions(targetIds, userData.getUserID(), userData.getGroupIDs());
    }

    /**
     * Retrieves system permissions for the given target.
     * 
     * @param permissionPersistence the permission persistence
     * @param userExtension An optional user extension instance
     * @param targetId The target ID to get the permissions for
     * @return The persistence based result
     * @throws SQLException
     */
    public static List<IPermission> getSecuredPermissions(PortfolioPermissionPersistence permissionPersistence,
            @Nullable UserExtension userExtension, String targetId) throws SQLException {
        // The scope "system" keeps these entries apart from plan entries. A null extension leaves
        // the cached list unfiltered.
        List<IPermission> permissions = permissionPersistence.getPermissionsCached("system", targetId);
        if (userExtension != null) {
            permissions = userExtension.removeMissingEntries(permissions);
        }
        return permissions;
    }
}
