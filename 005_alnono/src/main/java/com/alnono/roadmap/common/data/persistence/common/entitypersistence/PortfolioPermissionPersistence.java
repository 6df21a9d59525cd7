/*
 * Adds to the permission persistence reads and writes whose names mark them as cached, plus a
 * check of plugin permissions for a user and the user's groups against a set of target ids.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.PersistenceException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * Stores and reads the permissions on the system and on plans.
 */
public interface PortfolioPermissionPersistence extends IPermissionPersistence {

    List<IPermission> getPermissionsCached(String targetType, String targetId) throws SQLException;

    boolean deleteCached(String id) throws PersistenceException;

    IPermission persistCached(IPermission entity) throws PersistenceException;

    /**
     * The result is a boxed Boolean and the method may throw any Exception.
     */
    Boolean testPluginPermissions(Collection<String> targetIds, String userId, Collection<String> userGroupIds) throws Exception;

}
