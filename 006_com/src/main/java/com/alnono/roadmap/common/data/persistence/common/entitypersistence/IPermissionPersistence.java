/*
 * Extends IEntityPersistence for IPermission with a lookup by target type and id, delete and
 * persist variants whose names mark them cached, and a check of required permissions against a
 * user id and a group collection. That check returns a boxed Boolean, which, unlike a primitive,
 * can be null.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.PersistenceException;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public interface IPermissionPersistence extends IEntityPersistence<IPermission>
{

    List<IPermission> getPermissionsCached(String targetType, String targetId) throws SQLException;

    boolean deleteCached(String permissionId) throws PersistenceException;

    IPermission persistCached(IPermission entity) throws PersistenceException;

	Boolean testPluginPermissions(Collection<String> requiredPermissions, String currentUserId, Collection<String> groups) throws Exception;

}
