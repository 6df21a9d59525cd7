/*
 * Sends each permission operation to the permission extension of every extension in
 * Context.getExtensions(), in iteration order. Collecting calls merge or apply every extension's
 * result. Boolean checks stop at the first extension that answers false, and the void checks turn
 * that answer into a RoadmapsPermissionException. With no extensions registered, every check
 * passes and the grant returns an empty list.
 */
package com.alnono.roadmap.common.extensions.permissions;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.RoadmapsPermissionException;
import com.alnono.roadmap.common.extensions.IRoadmapExtension;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;

import java.util.List;

/**
 * Utility class for permission checks across all registered extensions
 *
 */
public class PermissionUtil {

    /**
     * Concatenates each extension's grants in iteration order, so for two extensions returning one
     * and two entries the result holds three.
     */
    public static List<RestPermission> addPermissionForCurrentUserToPlan(String planId) throws Exception {
        List<RestPermission> permissions = Lists.newArrayList();
        for (IRoadmapExtension extension : Context.getExtensions()) {
            permissions.addAll(extension.getPermissionExtension().addPermissionForCurrentUserToPlan(planId));
        }
        return permissions;
    }

    /**
     * Passes the same permission object to every extension in turn, so any change one extension
     * makes is visible to the next.
     */
    public static void enrich(RestPermission permission) throws Exception {
        for (IRoadmapExtension extension : Context.getExtensions()) {
            extension.getPermissionExtension().enrich(permission);
        }
    }


    /**
     * Returns false as soon as one extension rejects, leaving later extensions unasked; it returns
     * true only if all of them accept.
     */
    public static boolean checkNoSelfDeletionOnAdd(final String planId, final IPermission addedPermission)
            throws Exception {
        for (IRoadmapExtension extension : Context.getExtensions()) {
            if (!extension.getPermissionExtension().checkNoSelfDeletionOnAdd(planId, addedPermission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkNoSelfDeletionOnRemove(final String planId, final String removedPermissionId)
            throws Exception {
        for (IRoadmapExtension extension : Context.getExtensions()) {
            if (!extension.getPermissionExtension().checkNoSelfDeletionOnRemove(planId, removedPermissionId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Defaults to checking license violations by passing true.
     */
    public static void checkPlanPermissions(String planId) throws Exception {
        checkPlanPermissions(planId, true);
    }

    public static void checkPlanPermissions(String planId, boolean checkLicenseViolation) throws Exception {
        for (IRoadmapExtension extension : Context.getExtensions()) {
            if (!extension.getPermissionExtension().checkPermissionForPlan(planId, checkLicenseViolation)) {
                throw new RoadmapsPermissionException();
            }
        }
    }

    /**
     * Uses the no-argument checkPermissionForSystem, not the overload that takes a license flag.
     */
    public static void checkSystemPermissions() throws Exception {
        for (IRoadmapExtension extension : Context.getExtensions()) {
            if (!extension.getPermissionExtension().checkPermissionForSystem()) {
                throw new RoadmapsPermissionException();
            }
        }
    }

    public static void checkSystemAdminPermissions() throws Exception {
        checkSystemAdminPermissions(true);
    }

    /**
     * Throws on the first denial, so callers proceed only when every extension allowed the action.
     */
    public static void checkSystemAdminPermissions(boolean checkLicenseViolations) throws Exception {
        for (IRoadmapExtension extension : Context.getExtensions()) {
            if (!extension.getPermissionExtension().checkAdminPermissionsForSystem(checkLicenseViolations)) {
                throw new RoadmapsPermissionException();
            }
        }
    }

    public static void checkDevelopmentPermissions() throws Exception {
        for (IRoadmapExtension extension : Context.getExtensions()) {
            if (!extension.getPermissionExtension().checkDevelopmentPermission()) {
                throw new RoadmapsPermissionException();
            }
        }
    }
}
