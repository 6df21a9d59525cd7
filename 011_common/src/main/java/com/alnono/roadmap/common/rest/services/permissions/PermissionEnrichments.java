package com.alnono.roadmap.common.rest.services.permissions;

import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;

import java.util.List;

/**
 * Adds what the host knows to permission entries before they are sent.
 */
final class PermissionEnrichments {

    private PermissionEnrichments() {
    }

    /**
     * Entries held by a user get the user's display name; a group is shown by its name, its id.
     */
    static void enrichPermissions(List<RestPermission> permissions, UserExtension userExtension) {
        for (RestPermission permission : permissions) {
            if (IPermission.HOLDER_TYPE_USER.equals(permission.getHolderType())) {
                permission.setDisplayName(userExtension.getDisplayName(permission.getHolderId()));
            }
        }
    }
}
