/*
 * Creates, deletes and lists the permissions attached to one plan, whose id always comes from the
 * EntityContext. Adding or removing editor rights passes through a SelfDeletionChecker. On add, an
 * editor permission for the active user may be stored first and reported back; on remove, the call
 * is refused with 412. Listing returns what PlanPermissions.getSecuredPermissions gives for the
 * plan, enriched with user details when a UserExtension is present.
 */
package com.alnono.roadmap.common.rest.services.permissions;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.permissions.IPermission;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.extensions.users.UserData;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermission;
import com.alnono.roadmap.common.rest.entities.permissions.RestPermissionModificationResult;

import java.util.List;

import javax.ws.rs.core.Response;

public interface PlanPermissionServiceHandler {

    /**
     * Both permission changes are declared to leave the entity and plan versions unchanged, unlike
     * the configuration update.
     */
    @AuthorizedPlanUserAccess(incrementEntityVersion = VersionIncrementMode.Off,
            incrementPlanVersion = VersionIncrementMode.Off)
    Response setPermission(EntityContext<IPlan> context, RestPermission request) throws Exception;

    @AuthorizedPlanUserAccess(incrementEntityVersion = VersionIncrementMode.Off,
            incrementPlanVersion = VersionIncrementMode.Off)
    Response deletePermission(EntityContext<IPlan> context, String permissionId) throws Exception;

    @AuthorizedPlanReadAccess
    Response getPermissions(EntityContext<IPlan> context) throws Exception;

    public static class Impl implements PlanPermissionServiceHandler {


        private final PlanPermissions planPermissionHandler;
        private final UserExtension userExtension;
        private final PortfolioPermissionPersistence permissionPersistence;
        /**
         * Built from the same PlanPermissions and UserExtension as this handler, so both see the
         * same data.
         */
        private final SelfDeletionChecker selfDeletionChecker;

        protected Impl(PortfolioPermissionPersistence permissionPersistence, PlanPermissions planPermissionHandler, UserExtension userExtension) {
            this.permissionPersistence = permissionPersistence;
            this.planPermissionHandler = planPermissionHandler;
            this.userExtension = userExtension;
            this.selfDeletionChecker = new SelfDeletionChecker(planPermissionHandler, this.userExtension);
        }

        @Override
        public Response setPermission(EntityContext<IPlan> context, RestPermission request) throws Exception {
            String planId = context.getEntityId();
            // Whatever target type the client sent is replaced with "plan" before anything is
            // stored.
            request.setTargetType("plan");
            // Collects permissions created on the caller's behalf, and holds at most one entry
            // because only one extra permission is ever added.
            List<RestPermission> unrequestedAddedPermissions = Lists.newArrayList();
            // Without a UserExtension the self-deletion check on add is skipped, and only the
            // request is stored.
            if (userExtension != null) {
                // in this case we need to make sure that if it's the only editor we add ourselves first
                //  otherwise this would be an "accidental self deletion"
                if (IPermission.PERMISSION_EDITOR.equals(request.getPermission())) {
                    if (!selfDeletionChecker.checkNoSelfDeletionOnAdd(planId, request)) {
                        UserData activeUserData = userExtension.getActiveUserData();

                        RestPermission additionalPermission = RestPermission.createPlanEditorUserPermission(planId, activeUserData.getUserID());
                        // The extra permission is stored before the requested one. Its generated
                        // id and the user's display name are then copied onto the REST object for
                        // the response.
                        IPermission persistedPermission = permissionPersistence.persistCached(additionalPermission);
                        additionalPermission.setDisplayName(userExtension.getDisplayName(activeUserData.getUserID()));
                        additionalPermission.setId(persistedPermission.getId());
                        unrequestedAddedPermissions.add(additionalPermission);
                    }
                }
            }
            // The requested permission is stored even when an extra editor permission was added
            // just before it.
            IPermission stored = permissionPersistence.persist(request);

            ModificationResult modificationResult = new ModificationResult(stored);
            // The extra list is attached as data only when non-empty, so a plain add returns a
            // bare ModificationResult for the stored permission.
            if (unrequestedAddedPermissions.size() > 0) {
                modificationResult.setData(new RestPermissionModificationResult(unrequestedAddedPermissions));
            }

            return context.ok(modificationResult);
        }

        @Override
        public Response deletePermission(EntityContext<IPlan> context, String permissionId) throws Exception {
            String planId = context.getEntityId();
            // Example: when the checker reports that removing this permission is a self-deletion,
            // nothing is deleted.
            if (!selfDeletionChecker.checkNoSelfDeletionOnRemove(planId, permissionId)) {
                // if it would result in a self deletion we return with precondition failed status
                return Response.status(Response.Status.PRECONDITION_FAILED).build();
            }

            // A false result from persistence yields 400, and success goes through context.ok with
            // no body.
            boolean success = permissionPersistence.delete(permissionId, false);
            if (success) {
                return context.ok();
            } else {
                return ResponseBuilder.badRequest();
            }
        }

        @Override
        public Response getPermissions(EntityContext<IPlan> context) throws Exception {
            String planId = context.getEntityId();

            // The list comes from PlanPermissions.getSecuredPermissions for this plan and user
            // extension, not straight from persistence.
            List<IPermission> permissions = planPermissionHandler.getSecuredPermissions(userExtension, planId);
            List<RestPermission> retVal = ToRest.transferList(RestPermission.class, IPermission.class, permissions);
            if (userExtension != null) {
                // Skipped without a UserExtension, in which case the permissions are returned
                // exactly as transferred.
                PermissionEnrichments.enrichPermissions(retVal, userExtension);
            }
            return context.okForList(Iterables.toArray(retVal, RestPermission.class));
        }

    }

}
