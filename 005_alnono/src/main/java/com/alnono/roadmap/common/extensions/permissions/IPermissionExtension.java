/*
 * Declares the permission hooks that each platform extension supplies: checks that return true to
 * allow, a grant for the current user on a plan, enrichment of a permission, and searches over
 * groups and users. PermissionUtil calls these hooks on every registered extension, and a single
 * false from any of them denies the check.
 */
package com.alnono.roadmap.common.extensions.permissions;

import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.common.rest.entities.system.RestGroupAndUserListItem;

import java.util.List;

public interface IPermissionExtension {

    /**
     * Returning false here makes PermissionUtil.checkNoSelfDeletionOnRemove return false without
     * asking the remaining extensions.
     */
    boolean checkNoSelfDeletionOnRemove(final String planId, final String removedPermissionId)
            throws Exception;

    boolean checkNoSelfDeletionOnAdd(final String planId, final IPermission addedPermission)
            throws Exception;

    List<RestPermission> addPermissionForCurrentUserToPlan(String planId) throws Exception;

    boolean checkPermissionForPlan(String planId, boolean checkLicenseViolation) throws Exception;

    boolean checkPermissionForSystem() throws Exception;

    boolean checkPermissionForSystem(boolean enforceLicenseCheck) throws Exception;

    boolean checkAdminPermissionsForSystem() throws Exception;

    boolean checkAdminPermissionsForSystem(boolean checkLicenseViolations) throws Exception;

    boolean checkDevelopmentPermission() throws Exception;

    void enrich(RestPermission permission) throws Exception;

    List<RestGroupAndUserListItem> listGroups(String searchTerm, List<String> excludedKeys, long maxResults);

    List<RestGroupAndUserListItem> listUsers(String searchTerm, List<String> excludedKeys, long maxResults);
}
