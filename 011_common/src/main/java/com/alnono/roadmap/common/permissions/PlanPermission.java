package com.alnono.roadmap.common.permissions;

import com.alnono.roadmap.common.data.entities.permissions.IPermission;

/**
 * The permissions a user can hold on a plan, with the permission number stored for them.
 */
public enum PlanPermission {
    Editor(IPermission.PERMISSION_EDITOR),
    Viewer(IPermission.PERMISSION_VIEWER);

    private final Integer permissionNumber;

    PlanPermission(Integer permissionNumber) {
        this.permissionNumber = permissionNumber;
    }

    public Integer getPermissionNumber() {
        return permissionNumber;
    }
}
