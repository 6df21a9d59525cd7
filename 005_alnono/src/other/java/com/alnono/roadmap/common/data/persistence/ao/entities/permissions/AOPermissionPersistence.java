/*
 * Stores permission records that link a holder (id and type) to a target (id and type) with a
 * permission value, mapping IPermission onto the AOPermission entity. Writes go through the
 * inherited persist and delete, and the cached variants simply forward to them. Reads for one
 * target go through PermissionSQL. selectAllForPlan picks the permissions whose target is a given
 * plan. The resolver returned for getTargetId maps a plan target to AOPlan, so targetId can be
 * followed as a reference to a plan row.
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
import java.util.List;

public class AOPermissionPersistence extends AOEntityPersistence<IPermission, AOPermission> implements IPermissionPersistence {

    public AOPermissionPersistence(AOPersistenceUtils utils) {
        super(utils, IPermission.class, AOPermission.class);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return IPermissionPersistence.class;
    }

    @Override
    protected void transform(IPermission source, AOPermission target) throws Exception {
        // Versionable fields are copied first, then the five permission columns are copied one to
        // one.
        TransformerUtils.transformVersionable(source, target);
        target.setHolderId(source.getHolderId());
        target.setHolderType(source.getHolderType());
        target.setPermission(source.getPermission());
        target.setTargetId(source.getTargetId());
        target.setTargetType(source.getTargetType());
    }

    @Override
    public List<IPermission> getPermissionsCached(String targetType, String targetId) throws SQLException {
        return PermissionSQL.getPermissions(targetType, targetId);
    }

    @Override
    public boolean deleteCached(String id) throws PersistenceException {
        // Deletes only the permission row itself, with cascading turned off.
        return delete(id, false);
    }

    @Override
    public IPermission persistCached(IPermission entity) throws PersistenceException {
        // Takes the same path as the inherited persist; this class adds no cache step of its own.
        return persist(entity);
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        // Matches targetType 'plan' and compares targetId as a string, unlike the numeric id match
        // in the plan and configuration queries; for example, planId "42" selects rows with
        // targetType plan and targetId '42'.
        generator
                .withTable(AOPermission.class, "m")
                .select().raw("*")
                .from("m")
                .where().col("m", "targetType").eq().str("plan")
                .and().col("m", "targetId").eq().str(planId);
        if (inOrder) {
            generator.orderBy().colId("m");
        }
    }

    @Override
    public IKeyResolver getForeignKeyResolver(String method) {
        // Only getTargetId gets a custom resolver, because the table it points to depends on a
        // dependency value; all other methods use the inherited resolution.
        if ("getTargetId".equals(method)) {
            return new PermissionTargetForeignKeyResolver();
        }
        return super.getForeignKeyResolver(method);
    }

    private class PermissionTargetForeignKeyResolver implements IKeyResolver {
        @Override
        public Class<?> resolve(String dependency) {
            // A dependency of "plan" resolves to AOPlan, and any other value throws; this matches
            // selectAllForPlan, which only returns rows whose targetType is plan.
            if ("plan".equals(dependency)) {
                return AOPlan.class;
            }
            throw new RuntimeException("Cannot create foreign key resolver for permission target type '" + dependency + "'. Should not be returned by query!");
        }

        @Override
        public String getPrefix(String dependency) {
            // No prefix is applied to keys resolved through this resolver.
            return null;
        }
    }
}
