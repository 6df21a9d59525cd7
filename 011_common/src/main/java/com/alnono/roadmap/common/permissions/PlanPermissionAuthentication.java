package com.alnono.roadmap.common.permissions;

import com.alnono.roadmap.common.data.entities.permissions.IPermission;

import java.util.List;

/**
 * The outcome of a plan's own entries for one permission and the current user: Authorized when an
 * entry names the user or one of the user's groups, Denied when entries exist and none does, and
 * Unrestricted when the plan holds no entry for that permission.
 */
public enum PlanPermissionAuthentication {
    Authorized,
    Denied,
    Unrestricted;

    public static PlanPermissionAuthentication of(PlanPermissions planPermissions, String planId, PlanPermission planPermission) throws Exception {
        List<IPermission> permissions = planPermissions.getSecuredPermissions(null, planId);
        for (IPermission permission : permissions) {
            if (planPermission.getPermissionNumber().equals(permission.getPermission())) {
                return planPermissions.check(permissions, planPermission) ? Authorized : Denied;
            }
        }
        return Unrestricted;
    }
}
