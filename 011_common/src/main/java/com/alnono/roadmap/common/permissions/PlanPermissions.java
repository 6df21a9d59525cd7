package com.alnono.roadmap.common.permissions;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.extensions.users.UserData;
import com.alnono.roadmap.common.extensions.users.UserExtension;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Utilities for handling plan permissions.
 */
@Component
public final class PlanPermissions {

    private final PortfolioPermissionPersistence permissionPersistence;
    private final UserExtension userExtension;

    /**
     * Constructor.
     * 
     * @param permissionPersistence
     * @param userExtension
     */
    @Autowired
    public PlanPermissions(PortfolioPermissionPersistence permissionPersistence, UserExtension userExtension) {
        this.permissionPersistence = permissionPersistence;
        this.userExtension = userExtension;
    }

    /**
     * Checks the given single permission for the given plan.
     * 
     * @param planId
     * @param planPermission
     * @return true - if the permission succeeds
     * @throws Exception
     */
    public boolean check(String planId, PlanPermission planPermission) throws Exception {
        // A single permission is checked as a one-element OR list.
        return checkOr(planId, planPermission);
    }

    /**
     * Checks the given permission(s) for the given plan using OR logic.
     * 
     * @param planId
     * @param planPermissions
     * @return true - if the permission succeeds
     * @throws Exception
     */
    public boolean checkOr(String planId, PlanPermission... planPermissions) throws Exception {
        // Plan entries are loaded from the cache, then passed through the injected user extension,
        // which may remove entries.
        List<IPermission> permissions = getSecuredPermissions(userExtension, planId);
        // Null means none of the requested permissions matched.
        return (checkOrInternal(permissions, planPermissions) != null);
    }

    /**
     * Retrieves plan permissions for the given list
     * 
     * @param plans
     * @return
     * @throws Exception
     */
    public <T extends IPlan> Map<String, PlanPermission> getPlanPermissions(List<T> plans) throws Exception {
        Map<String, PlanPermission> retVal = Maps.newHashMap();
        for (T plan : plans) {
            // Each plan triggers its own permission lookup. A repeated plan ID overwrites its
            // earlier entry with the same value.
            retVal.put(plan.getId(), getPlanPermission(plan.getId()));
        }
        return retVal;
    }

    /**
     * Retrieves the permission based on Editor -> Viewer -> (and no permission)
     * 
     * @param planId
     * @return
     * @throws Exception
     */
    public PlanPermission getPlanPermission(String planId) throws Exception {
        List<IPermission> permissions = getSecuredPermissions(userExtension, planId);
        // Editor is tried before Viewer, so a user who passes both gets Editor, and null means
        // neither. A plan with no stored Editor entries yields Editor for every user, because an
        // empty filtered list passes the check.
        return checkOrInternal(permissions, new PlanPermission[]{PlanPermission.Editor, PlanPermission.Viewer});
    }

    /**
     * Retrieves permissions for the given plan.
     * 
     * @param userExtension An optional user extension instance
     * @param targetId The plan ID to get the permissions for
     * @return The persistence based result
     * @throws SQLException
     */
    public List<IPermission> getSecuredPermissions(@Nullable UserExtension userExtension, String targetId) throws SQLException {
        // The scope "plan" keeps these entries apart from the "system" ones read by plugin
        // permissions.
        List<IPermission> permissions = permissionPersistence.getPermissionsCached("plan", targetId);
        if (userExtension != null) {
            // With a null extension the cached list is returned unfiltered.
            permissions = userExtension.removeMissingEntries(permissions);
        }
        return permissions;
    }

    /**
     * Checks the given permission for the given pre-loaded permissions and the current user.
     * Pre-loaded permissions can come from {@link #getSecuredPermissions(UserExtension, String)}.
     * 
     * @param permissions The pre loaded permissions
     * @param planPermission The permission to check for
     * @return true - if the check succeeds
     */
    public boolean check(List<IPermission> permissions, PlanPermission planPermission) {
        return checkOr(permissions, planPermission);
    }

    /**
     * Checks the given permissions for the given pre-loaded permissions and the current user.
     * Uses OR logic.
     * 
     * @param permissions the pre loaded permissions
     * @param planPermissions the permissions to check
     * @return true - if the check succeeds
     */
    public boolean checkOr(List<IPermission> permissions, PlanPermission... planPermissions) {
        return checkOrInternal(permissions, planPermissions) != null;
    }

    /**
     * Checks if any of the given permissions is set for the pre loaded permissions and the current user.
     * 
     * @param permissions
     * @param planPermissions
     * @return the matching permission or null if no permission matches
     */
    private PlanPermission checkOrInternal(List<IPermission> permissions, PlanPermission[] planPermissions) {
        // An empty request is rejected, because the loop would otherwise return null and read as
        // "no permission".
        if (planPermissions.length == 0) {
            throw new IllegalArgumentException();
        }
        // The active user is read once and reused for every requested permission.
        UserData userData = userExtension.getActiveUserData();
        for (PlanPermission planPermission : planPermissions) {
            // Only entries whose permission number equals the one being tried are considered for
            // it.
            List<IPermission> filteredPermissions = Lists.newArrayList(Iterables.filter(permissions, new Predicate<IPermission>() {

                @Override
                public boolean apply(@Nullable IPermission permission) {
                    return planPermission.getPermissionNumber().equals(permission.getPermission());
                }
            }));
            if (check(userData, filteredPermissions)) {
                // The first permission in argument order that passes is returned.
                return planPermission;
            }
        }
        return null;
    }

    /**
     * Checks the given permissions (if none then it will return true) for the given user data.
     * 
     * @param userData The user data object from the user extension
     * @param permissions The permissions to check
     * @return true - if the permission succeeds
     */
    private static boolean check(UserData userData, List<IPermission> permissions) {
        // No entries for this permission means it is unrestricted, so every user passes.
        if (permissions.size() == 0) {
            return true;
        }
        for (IPermission permission : permissions) {
            // Holder types other than "user" and "group" never grant access.
            if ("user".equals(permission.getHolderType())) {
                if (userData.getUserID().equals(permission.getHolderId())) {
                    return true;
                }
            } else if ("group".equals(permission.getHolderType())) {
                if (userData.getGroupIDs().contains(permission.getHolderId())) {
                    return true;
                }
            }
        }
        // Entries exist, but none names this user or any of their groups.
        return false;
    }
}
