package com.alnono.roadmap.common.extensions.permission;

import com.alnono.roadmap.common.data.persistence.PersistenceException;

/**
 * Writes the host's default plug-in permissions.
 */
public interface PermissionExtension {

    void setDefaultPermissions() throws PersistenceException;
}
