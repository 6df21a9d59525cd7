/*
 * Manages system-wide permissions, stored with target type "system", through the same permission
 * persistence class used for plan permissions. Each operation carries the plugin-admin annotation.
 * Unlike the plan handler, it builds responses with ResponseBuilder directly, since no
 * EntityContext is involved. Set accepts only four fixed target ids, delete refuses any other
 * target type, and listing goes through PluginPermissions.
 */
package com.alnono.roadmap.common.rest.services.permissions;

import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginAdminAccess;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;

import java.util.List;

import javax.ws.rs.core.Response;

public interface PluginPermissionServiceHandler {

    @AuthorizedPluginAdminAccess
    Response setPermission(RestPermission request) throws Exception;

    @AuthorizedPluginAdminAccess
    Response deletePermission(String permissionId) throws Exception;

    @AuthorizedPluginAdminAccess
    Response getPermissions(String targetId) throws Exception;

    /**
     * Provides REST operations for plugin permissions.
     */
    public static class Impl implements PluginPermissionServiceHandler {
        /**
         * Only listing reads this, and only to enrich the results when it is not null.
         */
        private final UserExtension userExtension;
        private final PortfolioPermissionPersistence permissionPersistence;

        protected Impl(PortfolioPermissionPersistence permissionPersistence, UserExtension userExtension) {
            this.permissionPersistence = permissionPersistence;
            this.userExtension = userExtension;
        }

        @Override
        public Response setPermission(RestPermission permission) throws Exception {
            // A new set of the four accepted ids is built on each call, and the check is on the
            // target id, not the permission name. Example: targetId "viewer" passes, while "plan"
            // or null gets 400.
            if (!Predicates.in(Sets.newHashSet("admin",
                    "user",
                    "editor-nonpub",
                    "viewer")).apply(permission.getTargetId())) {
                return ResponseBuilder.badRequest(RestMessaging.error("unsupported permission id"));
            }

            // Any target type sent by the client is replaced with "system" before storing.
            permission.setTargetType("system");
            IPermission stored = permissionPersistence.persist(permission);
            return ResponseBuilder.ok(new ModificationResult(stored));
        }

        @Override
        public Response deletePermission(String permissionId) throws Exception {
            IPermission permission = permissionPersistence.get(permissionId);
            if (permission == null) {
                // Unlike the plan endpoint, a missing permission here gives 404.
                return ResponseBuilder.notFound();
            }
            // Keeps plan permissions, which share this persistence, from being deleted through
            // this path.
            if (!"system".equals(permission.getTargetType())) {
                return ResponseBuilder.badRequest(RestMessaging.error("not a plugin permission"));
            }

            // Success returns 204 with no body, and a false result from persistence returns 400.
            boolean success = permissionPersistence.delete(permissionId, false);
            if (success) {
                return ResponseBuilder.noContent();
            } else {
                return ResponseBuilder.badRequest();
            }
        }

        @Override
        public Response getPermissions(String targetId) throws Exception {
            // The persistence, user extension and target id are all passed to a static
            // PluginPermissions call, rather than to an injected permissions object as in the plan
            // handler.
            List<IPermission> permissions = PluginPermissions.getSecuredPermissions(permissionPersistence, userExtension, targetId);
            List<RestPermission> retVal = ToRest.transferList(RestPermission.class, IPermission.class, permissions);
            if (userExtension != null) {
                PermissionEnrichments.enrichPermissions(retVal, userExtension);
            }
            return ResponseBuilder.okForArray(Iterables.toArray(retVal, RestPermission.class));
        }

    }

}
