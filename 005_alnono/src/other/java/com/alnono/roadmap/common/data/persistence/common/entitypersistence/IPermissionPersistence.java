/*
 * Extends the generic IPermission persistence with three calls named as cached. One lists
 * permissions by a context and a user name. One deletes a permission by id and returns a boolean.
 * One persists a permission and returns an IPermission.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.PersistenceException;

import java.sql.SQLException;
import java.util.List;

public interface IPermissionPersistence extends IEntityPersistence<IPermission>
{
    List<IPermission> getPermissionsCached ( String context, final String userName ) throws SQLException;

    boolean deleteCached ( String id ) throws PersistenceException;

    IPermission persistCached ( IPermission permission ) throws PersistenceException;
}
