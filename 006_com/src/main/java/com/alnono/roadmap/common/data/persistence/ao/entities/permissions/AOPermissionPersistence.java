/*
 * Stores permission grants, each linking a holder id and type to a target id and type with a
 * permission value. The methods named Cached delegate directly to the base persist and delete or
 * to static PermissionSQL calls. Permissions are not joined to a plan; selectAllForPlan picks them
 * by target type and id instead. Because targetId can point at different tables,
 * getForeignKeyResolver supplies a resolver that picks the referenced class from the target type.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.permissions;

import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.sql.PermissionSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.port.IKeyResolver;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IPermissionPersistence;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class AOPermissionPersistence extends AOEntityPersistence<IPermission, AOPermission> implements IPermissionPersistence {

    public AOPermissionPersistence(AOPersistenceUtils persistenceUtils) {
        super(persistenceUtils, IPermission.class, AOPermission.class);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return IPermissionPersistence.class;
    }
    
    @Override
    protected void transform(IPermission source, AOPermission target) throws Exception {
        // Only versionable fields are shared; permissions carry no describable or sortable data.
        TransformerUtils.transformVersionable(source, target);

        target.setHolderId(source.getHolderId());
        target.setHolderType(source.getHolderType());
        target.setPermission(source.getPermission());
        target.setTargetId(source.getTargetId());
        target.setTargetType(source.getTargetType());
    }
    
    @Override
    public List<IPermission> getPermissionsCached(String targetType, String targetId) throws SQLException {
        // A static helper call; no state of this instance is used.
        return PermissionSQL.getPermissions(targetType, targetId);
    }

    @Override
    public boolean deleteCached(String permissionId) throws PersistenceException {
        return delete(permissionId, false);
    }

    @Override
    public IPermission persistCached(IPermission entity) throws PersistenceException {
        return persist(entity);
    }

    @Override
    public Boolean testPluginPermissions(Collection<String> requiredPermissions, String currentUserId, Collection<String> groups) throws Exception {
        return PermissionSQL.testPluginPermissions(requiredPermissions, currentUserId, groups);
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean sort)  throws SQLException{
        // Plan permissions are the rows whose targetType is the string plan and whose targetId
        // equals planId, compared as a string, unlike the numeric plan filter used for intervals.
        generator
                .withTable(AOPermission.class, "m")
                .select().raw("*")
                .from("m")
                .where()
                .col("m", "targetType").eq().str("plan")
                .and()
                .col("m", "targetId").eq().str(planId);
        // With no sortOrder on permissions, sorting is by row id alone.
        if (sort) {
            generator.orderBy().colId("m");
        }
    }

    @Override
    public IKeyResolver getForeignKeyResolver(String dependencyKey) {
        // targetId refers to a row in a table chosen by targetType, so this key gets its own
        // resolver; every other key falls back to the base class.
        if("getTargetId".equals(dependencyKey)) {
            return new PermissionTargetForeignKeyResolver();
        }
        return super.getForeignKeyResolver(dependencyKey);
    }

    /**
     * Maps a target type value to the entity class that targetId refers to.
     */
    private class PermissionTargetForeignKeyResolver implements IKeyResolver {

        @Override
        public Class<?> resolve(String dependentValue) {
            if("plan".equals(dependentValue)) {
                return AOPlan.class;
            }
            // Rows from selectAllForPlan all have targetType plan and resolve above; any other
            // type raises an unchecked exception here.
            throw new RuntimeException("Cannot create foreign key resolver for permission target type '" + dependentValue + "'. Should not be returned by query!");
        }

        @Override
        public String getPrefix(String dependentValue) {
            // No prefix is used for any target type.
            return null;
        }
    }
}
