/*
 * Runs SQL against the permission table through the inherited sql helper. Each operation passes an
 * anonymous statement object. Its sql method builds the statement on an AOQueryGenerator, and for
 * queries its handleResult turns the ResultSet into the return value. The operations read the
 * permissions of one target into RestPermission objects, delete every permission aimed at a plan,
 * and test whether a user, or one of the user's groups, holds a system permission on any of a set
 * of targets. Each statement first binds the table to an alias ("p" or "m") with withTable, and
 * later column references use that alias.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.permissions.sql;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.AOPermission;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.ao.sql.BaseAOPersistenceSQL;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IQuery;
import com.alnono.roadmap.common.data.persistence.ao.sql.statements.IUpdate;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

public class PermissionSQL extends BaseAOPersistenceSQL {

    public PermissionSQL(ActiveObjectsUtilities activeObjectsUtilities) {
        super(activeObjectsUtilities);
    }


    /**
     * Loads all permission objects from the db which apply to the given target.
     * 
     * @param targetId
     *            the entity id of the permission target
     * @param targetType
     *            the type of the permission target
     * @return the list of all loaded objects
     * @throws SQLException
     *             on error
     */
    public List<IPermission> getPermissions(final String targetType, final String targetId)
            throws SQLException {
        // Selects id, holderId, holderType and permission in that order, and handleResult reads
        // them back by position 1 to 4, so the column list and those reads must change together.
        return sql(new IQuery<List<IPermission>>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                generator.withTable(AOPermission.class, "p").select().colId("p").col("p", "holderId")
                        .col("p", "holderType").col("p", "permission").from("p").where().col("p", "targetType").eq()
                        .str(targetType);
                // With a null targetId the filter is on targetType alone, so the permissions of
                // every target of that type are returned; for example ("plan", null) returns the
                // rows for all plans.
                if (targetId != null) {
                    generator.and().col("p", "targetId").eq().str(targetId);
                }
            }

            @Override
            public List<IPermission> handleResult(ResultSet result) throws Exception {
                List<IPermission> retVal = Lists.newArrayList();
                while (result.next()) {
                    String id = getString(result, 1);
                    String holderId = getString(result, 2);
                    String holderType = getString(result, 3);
                    Integer permission = getInt(result, 4);

                    RestPermission entity = new RestPermission();
                    entity.setId(id);
                    entity.setHolderId(holderId);
                    entity.setHolderType(holderType);
                    entity.setPermission(permission);
                    // The target fields are copied from the arguments, not from the row, so with a
                    // null targetId each entity gets a null targetId even when its row belongs to
                    // a specific target.
                    entity.setTargetId(targetId);
                    entity.setTargetType(targetType);

                    retVal.add(entity);
                }
                return retVal;
            }
        });
    }

    /**
     * Gets rid off all the permissions which are targeting to a specific plan, by using its planId.
     * 
     * @param planId
     *            the plan id
     * @throws SQLException
     *             on error
     */
    public void removePermissionsForPlan(final String planId) throws SQLException {
        sql(new IUpdate() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // The whole DELETE uses the NoAlias variants, matching tableNoAlias for the table.
                // The target type is fixed to "plan", so permissions on other target types that
                // share this id stay.
                generator.withTable(AOPermission.class, "p").deleteFrom().tableNoAlias("p").where()
                        .colNoAlias("p", "targetType").eq().str("plan").and()
                        .colNoAlias("p", "targetId").eq().str(planId);
            }
        });
    }


    /**
     * True if the user, directly or through one of its groups, holds a system permission on one of the
     * given targets (e.g. "user" or "admin").
     */
    public Boolean testPluginPermissions(final Collection<String> targetIds, final String userId,
            final Collection<String> userGroupIds) throws SQLException {
        // An empty target list returns false without running a query, so no IN list with zero
        // values is ever generated.
        if (targetIds.isEmpty()) {
            return false;
        }
        return sql(new IQuery<Boolean>() {
            @Override
            public void sql(AOQueryGenerator generator) throws Exception {
                // The built condition is targetType = system AND targetId IN targets AND
                // ((holderType = user AND holderId = userId) [OR (holderType = group AND holderId
                // IN groups)]). The raw "((" opens both the outer group and the user group, and
                // the ")" after userId closes only the user group.
                generator.withTable(AOPermission.class, "m").select().colId("m").from("m")
                        .where().col("m", "targetType").eq().str(IPermission.TYPE_SYSTEM)
                        .and().in(new AOQueryGenerator.InOperandCallback() {
                            @Override
                            public void generateOperand(AOQueryGenerator operandGenerator) {
                                operandGenerator.col("m", "targetId");
                            }
                        }, targetIds)
                        .and().raw("((").col("m", "holderType").eq().str(IPermission.HOLDER_TYPE_USER)
                        .and().col("m", "holderId").eq().str(userId).raw(")");
                // For null or empty group ids only direct user grants are checked, and no OR
                // branch is added.
                if (userGroupIds != null && !userGroupIds.isEmpty()) {
                    generator.or().raw("(").col("m", "holderType").eq().str(IPermission.HOLDER_TYPE_GROUP)
                            .and().in(new AOQueryGenerator.InOperandCallback() {
                                @Override
                                public void generateOperand(AOQueryGenerator operandGenerator) {
                                    operandGenerator.col("m", "holderId");
                                }
                            }, userGroupIds).raw(")");
                }
                // Closes the outer parenthesis opened by "((", so it must run whether or not the
                // group branch was added, or the SQL would be unbalanced.
                generator.raw(")");
            }

            @Override
            public Boolean handleResult(ResultSet result) throws Exception {
                // One matching row is enough, so only the first row is fetched.
                return result.next();
            }
        });
    }
}
