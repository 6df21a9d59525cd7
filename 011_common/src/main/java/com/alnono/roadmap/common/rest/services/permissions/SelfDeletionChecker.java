package com.alnono.roadmap.common.rest.services.permissions;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.permissions.PlanPermission;
import com.alnono.roadmap.common.permissions.PlanPermissions;

import java.util.List;

/**
 * Tells whether a change of a plan's permissions would leave the current user without editor
 * permission on it.
 */
public class SelfDeletionChecker {

    private final PlanPermissions planPermissions;
    private final UserExtension userExtension;

    public SelfDeletionChecker(PlanPermissions planPermissions, UserExtension userExtension) {
        this.planPermissions = planPermissions;
        this.userExtension = userExtension;
    }

    /**
     * True when the current user is still an editor once the given permission is added (adding
     * the first entry restricts a plan that was open to everyone).
     */
    public boolean checkNoSelfDeletionOnAdd(String planId, IPermission addedPermission) throws Exception {
        List<IPermission> permissions = Lists.newArrayList(planPermissions.getSecuredPermissions(userExtension, planId));
        permissions.add(addedPermission);
        return planPermissions.check(permissions, PlanPermission.Editor);
    }

    /**
     * True when the current user is still an editor once the given permission is removed (a plan
     * without entries is open to everyone).
     */
    public boolean checkNoSelfDeletionOnRemove(String planId, String removedPermissionId) throws Exception {
        List<IPermission> permissions = Lists.newArrayList(planPermissions.getSecuredPermissions(userExtension, planId));
        for (IPermission permission : permissions) {
            if (permission.getId().equals(removedPermissionId)) {
                permissions.remove(permission);
                break;
            }
        }
        if (permissions.isEmpty()) {
            return true;
        }
        return planPermissions.check(permissions, PlanPermission.Editor);
    }
}
