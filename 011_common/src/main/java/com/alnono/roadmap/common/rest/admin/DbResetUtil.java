/*
 * Resets stored data in two steps: it asks the ActiveObjects utilities to reset the database, then
 * has the permission extension write its default permissions.
 */
package com.alnono.roadmap.common.rest.admin;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.extensions.permission.PermissionExtension;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DbResetUtil {

    private static final Logger LOGGER = LoggerFactory.getLogger(DbResetUtil.class);

    private final ActiveObjectsUtilities activeObjectsUtilities;

    private final PermissionExtension permissionExtension;


    @Autowired
    public DbResetUtil(ActiveObjectsUtilities activeObjectsUtilities, PermissionExtension permissionExtension) {
        this.activeObjectsUtilities = activeObjectsUtilities;
        this.permissionExtension = permissionExtension;
    }

    /**
     * The permission step runs only after resetDatabase returns. Any exception from the reset
     * propagates and skips that step, and callers must handle the checked exceptions of both
     * steps.
     */
    public void reset() throws Exception {
        activeObjectsUtilities.resetDatabase();
        LOGGER.info("Setting default permissions...");
        permissionExtension.setDefaultPermissions();
    }

}
