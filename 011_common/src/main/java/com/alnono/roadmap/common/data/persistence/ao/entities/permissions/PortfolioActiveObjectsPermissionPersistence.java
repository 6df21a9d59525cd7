/*
 * Persists permission rows through the shared ActiveObjects base class, and sends permission reads
 * and the plugin permission test to a PermissionSQL helper built from the same utilities. Before a
 * row is saved, the holder, target and permission fields are copied onto it. The "cached" methods
 * pass straight through to the base persist and delete or to the helper. For plan-wide queries it
 * selects the permissions whose target is the given plan. It maps the getTargetId foreign key onto
 * AOPlan rows.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.permissions;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.TransformerUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.sql.PermissionSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.plans.AOPlan;
import com.alnono.roadmap.common.data.persistence.ao.port.IKeyResolver;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PortfolioActiveObjectsPermissionPersistence extends
        AOEntityPersistence<IPermission, AOPermission> implements PortfolioPermissionPersistence {
    /**
     * Built in the constructor from the injected utilities and shared by every SQL-backed read
     * here.
     */
    private final PermissionSQL permissionSQL;

    @Autowired
    public PortfolioActiveObjectsPermissionPersistence(ActiveObjectsUtilities utils) {
        super(utils, IPermission.class, AOPermission.class);
        this.permissionSQL = new PermissionSQL(utils);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        // Returns the service interface this bean implements, not the concrete class.
        return PortfolioPermissionPersistence.class;
    }

    @Override
    protected void transform(IPermission source, AOPermission target) throws Exception {
        // Versionable fields are copied first by the shared helper. The five permission fields are
        // then copied one to one. No id is set here.
        TransformerUtils.transformVersionable(source, target);
        target.setHolderId(source.getHolderId());
        target.setHolderType(source.getHolderType());
        target.setPermission(source.getPermission());
        target.setTargetId(source.getTargetId());
        target.setTargetType(source.getTargetType());
    }

    @Override
    public List<IPermission> getPermissionsCached(String targetType, String targetId) throws SQLException {
        return permissionSQL.getPermissions(targetType, targetId);
    }

    @Override
    public boolean deleteCached(String id) throws PersistenceException {
        // Always passes false as the inCascade argument of the base delete.
        return delete(id, false);
    }

    @Override
    public IPermission persistCached(IPermission entity) throws PersistenceException {
        return persist(entity);
    }

    @Override
    public Boolean testPluginPermissions(Collection<String> targetIds, String userId, Collection<String> userGroupIds)
            throws Exception {
        return permissionSQL.testPluginPermissions(targetIds, userId, userGroupIds);
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator generator, String planId, boolean inOrder) throws SQLException {
        // Builds SELECT * FROM the permission table aliased m, WHERE m.targetType = 'plan' AND
        // m.targetId = planId. The plan id is compared as a string literal, so plan "42" matches
        // rows whose targetId is the text "42".
        generator
            .withTable(AOPermission.class, "m")
                .select()
            .raw("*")
                .from("m")
            .where()
            .col("m", "targetType")
                .eq()
            .str("plan")
                .and()
            .col("m", "targetId")
                .eq()
            .str(planId);
        // Ordering by row id is added only when the caller asks for it; otherwise row order is
        // left to the database.
        if (inOrder) {
            generator.orderBy().colId("m");
        }
    }

    @Override
    public IKeyResolver getForeignKeyResolver(String method) {
        // Only the target id gets the custom resolver; every other method name falls back to the
        // base resolution.
        if ("getTargetId".equals(method)) {
            return new PermissionTargetForeignKeyResolver();
        }
        return super.getForeignKeyResolver(method);
    }

    /**
     * Turns the value in a permission's targetType column into the entity class its targetId
     * refers to. The prefix it reports is always null.
     */
    private class PermissionTargetForeignKeyResolver implements IKeyResolver {
        @Override
        public Class<?> resolve(String dependency) {
            if ("plan".equals(dependency)) {
                return AOPlan.class;
            }

            // Any target type other than "plan", for example "team", fails with an unchecked
            // exception instead of returning a class.
            throw new RuntimeException("Cannot create foreign key resolver for permission target type '"
                    + dependency + "'. Should not be returned by query!");
        }

        @Override
        public String getPrefix(String dependency) {
            return null;
        }
    }
}
