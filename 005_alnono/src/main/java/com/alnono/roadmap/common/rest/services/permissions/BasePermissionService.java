/*
 * Shared logic for permission REST endpoints, set by the target type a subclass returns. Each
 * public operation first asks getPermissionType for the type. It then runs
 * checkPermissionForPermission against the permission's target before it touches the persistence
 * layer from Context. The "plan" type gets extra handling: on add, the current user may be granted
 * plan permissions alongside the requested one, and on delete, a removal that fails the
 * self-deletion check is refused with an exception.
 */
package com.alnono.roadmap.common.rest.services.permissions;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.ao.entities.permissions.RoadmapsPermissionSelfDeletionException;
import com.alnono.roadmap.common.extensions.permissions.PermissionUtil;
import com.alnono.roadmap.common.rest.common.CommonServiceUtils;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermissionModificationResult;

import java.util.List;

import javax.ws.rs.core.Response;

public abstract class BasePermissionService
{

    protected abstract String getPermissionType();

    public Response setPermission(RestPermission permission) throws Exception {
        String targetType = getPermissionType();
        // The type from the subclass overwrites whatever the client sent, so a request cannot
        // store a permission under another target type.
        permission.setTargetType(targetType);

        checkPermissionForPermission(targetType, permission.getTargetId());

        List<RestPermission> unrequestedAddedPermissions = Lists.newArrayList();
        // Only plan permissions run the self-deletion check. If it fails, permissions for the
        // current user are added first and are listed in the result so the client learns of them.
        if ("plan".equals(targetType)) {
            if (!PermissionUtil.checkNoSelfDeletionOnAdd(permission.getTargetId(), permission)) {
                unrequestedAddedPermissions.addAll(PermissionUtil.addPermissionForCurrentUserToPlan(permission.getTargetId()));
            }
        }

        IPermission stored = Context.getPersistenceLayer().permissions().persist(permission);
        ModificationResult result = new ModificationResult(stored);
        // When nothing extra was added, the result carries only the stored permission and no extra
        // data.
        if (unrequestedAddedPermissions.size() > 0) {
            result.setData(new RestPermissionModificationResult(unrequestedAddedPermissions));
        }

        return new ResponseBuilder().ok(result);
    }

    public Response deletePermission(String permissionId) throws Exception {
        String targetType = getPermissionType();
        IPermission permission = Context.getPersistenceLayer().permissions().get(permissionId);
        // An unknown id returns not found before any permission check, because the target id is
        // only known from the stored permission.
        if (permission == null) {
            return ResponseBuilder.notFound();
        }

        checkPermissionForPermission(targetType, permission.getTargetId());

        if ("plan".equals(targetType)
                && !PermissionUtil.checkNoSelfDeletionOnRemove(permission.getTargetId(), permissionId)) {
            throw new RoadmapsPermissionSelfDeletionException();
        }

        boolean success = Context.getPersistenceLayer().permissions().delete(permissionId, false);
        if (success) {
            return new ResponseBuilder().noContent(null);
        }

        return ResponseBuilder.badRequest();
    }

    public Response getPermissions(String targetId) throws Exception {
        String targetType = getPermissionType();

        checkPermissionForPermission(targetType, targetId);

        List<IPermission> permissions = Context.getPersistenceLayer().permissions().getPermissionsCached(targetType, targetId);
        RestPermission[] retVal = CommonServiceUtils.transferList(RestPermission.class, IPermission.class, permissions);
        return new ResponseBuilder().ok(retVal);
    }

    /**
     * Target types other than "system" and "plan" pass with no check at all.
     */
    private static void checkPermissionForPermission(String targetType, String targetId) throws Exception {
        if ("system".equals(targetType)) {
            PermissionUtil.checkSystemAdminPermissions();
        } else if ("plan".equals(targetType)) {
            PermissionUtil.checkPlanPermissions(targetId);
        }
    }

}
