/*
 * Proxies calls to a target object and runs license, plugin-permission and plan-permission checks
 * before any call goes through. invoke reads the method's access annotations and looks for an
 * EntityContext or BulkEntityContext parameter. A context argument is prepared against the
 * persistences and plan permissions and then initialised with version-increment flags, and the
 * target receives that same argument once all checks pass. Failed checks become HTTP responses
 * rather than reaching the target: 402 for an invalid license, 403 for missing permissions, 400
 * for a missing entity and 409 for a version mismatch.
 */
package com.alnono.roadmap.common.handlers;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.licenses.LicenseData;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanFullUserAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginAdminAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginFullUserAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPluginUserAccess;
import com.alnono.roadmap.common.permissions.PlanPermission;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.permissions.PluginPermission;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.Response;

/**
 * U is the entity type that the persistence and the context arguments share, and T is the type of
 * the proxied target.
 */
public class SecuredInvocationHandler<U extends IIdentifiable, T> implements InvocationHandler {

    /**
     * Target that receives the call, with the original argument array, after every check has
     * passed.
     */
    private final T handler;
    /**
     * Handed to the prepare call of the context argument, so the context can resolve entities of
     * type U.
     */
    private final IEntityPersistence<U> entityPersistence;
    private final PortfolioPlanPersistence planPersistence;
    private final PlanPermissions planPermissionHandler;
    private final PluginPermissions pluginPermissionHandler;
    /**
     * May be null, in which case invoke skips the license check entirely.
     */
    private final LicenseExtension licenseExtension;

    public SecuredInvocationHandler(T handler,
                                    IEntityPersistence<U> persistence,
                                    PortfolioPlanPersistence planPersistence,
                                    PlanPermissions planPermissionHandler,
                                    PluginPermissions pluginPermissionHandler,
                                    LicenseExtension licenseExtension) {

        this.handler = handler;
        this.entityPersistence = persistence;
        this.planPersistence = planPersistence;
        this.planPermissionHandler = planPermissionHandler;
        this.pluginPermissionHandler = pluginPermissionHandler;
        this.licenseExtension = licenseExtension;
    }

    /**
     * Checks run in a fixed order: license, then plugin permissions, then preparation of the plan
     * context. A failure at any step returns before the target is invoked, so the context
     * arguments are only initialised when every earlier check has passed.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (licenseExtension != null) {
            LicenseData licenseData = licenseExtension.getLicenseData();
            // An invalid license short-circuits everything, including permission checks, and
            // returns status 402 with the license message as its body.
            if (!licenseData.isValid()) {
                // 402 Payment Required
                return Response.status(402).entity(licenseData.getMessage()).build();
            }
        }

        // indexOf matches exact Class objects and returns the first match, so only a parameter
        // declared with exactly EntityContext or BulkEntityContext is found, and -1 means there is
        // none.
        List<Class<?>> parameterTypes = Lists.newArrayList(method.getParameterTypes());
        int entityContextIndex = parameterTypes.indexOf(EntityContext.class);
        int bulkEntityContextIndex = parameterTypes.indexOf(BulkEntityContext.class);


        // When a method carries several plan annotations, the branches below give precedence to
        // full user access, then user access, then read access.
        AuthorizedPlanUserAccess planUserAccess = method.getAnnotation(AuthorizedPlanUserAccess.class);
        AuthorizedPlanReadAccess planReadAccess = method.getAnnotation(AuthorizedPlanReadAccess.class);
        AuthorizedPlanFullUserAccess planFullUserAccess = method.getAnnotation(AuthorizedPlanFullUserAccess.class);

        AuthorizedPluginReadAccess pluginReadAccess = method.getAnnotation(AuthorizedPluginReadAccess.class);
        AuthorizedPluginUserAccess pluginUserAccess = method.getAnnotation(AuthorizedPluginUserAccess.class);
        AuthorizedPluginFullUserAccess pluginFullUserAccess = method.getAnnotation(AuthorizedPluginFullUserAccess.class);
        AuthorizedPluginAdminAccess pluginAdminAccess = method.getAnnotation(AuthorizedPluginAdminAccess.class);
        try {
            // By operator precedence this reads as (no context parameter at all) OR (any plugin
            // annotation present). A method with no context parameter therefore always goes
            // through the plugin check and must carry a plugin annotation. A context method goes
            // through it only when it also has a plugin annotation, in addition to the plan checks
            // further down.
            if (entityContextIndex < 0 && bulkEntityContextIndex < 0 || pluginReadAccess != null || pluginUserAccess != null || pluginFullUserAccess != null || pluginAdminAccess != null) {
                // Accumulates the union of the plugin roles allowed by every plugin annotation on
                // the method, and the set drops duplicates. For example, read plus admin
                // annotations give {Viewer, FullEditor, NonPublishingEditor, Admin}, and read plus
                // user annotations give only three entries.
                Set<PluginPermission> pluginPermissions = Sets.newHashSet();

                // Read access admits every editor role as well as Viewer, so each annotation lists
                // its own role and all the roles above it.
                if (pluginReadAccess != null) {
                    pluginPermissions.add(PluginPermission.Viewer);
                    pluginPermissions.add(PluginPermission.FullEditor);
                    pluginPermissions.add(PluginPermission.NonPublishingEditor);
                }
                if (pluginUserAccess != null) {
                    pluginPermissions.add(PluginPermission.FullEditor);
                    pluginPermissions.add(PluginPermission.NonPublishingEditor);
                }
                if (pluginFullUserAccess != null) {
                    pluginPermissions.add(PluginPermission.FullEditor);
                }
                if (pluginAdminAccess != null) {
                    pluginPermissions.add(PluginPermission.Admin);
                }

                // The set is empty only when there is no context parameter and no plugin
                // annotation, which is treated as a mistake in how the method was declared rather
                // than as a permission denial.
                if (pluginPermissions.size() == 0) {
                    throw new BadDeveloperException("Dear developer; y u no using at least plugin authorization annotations? Making me sad and angry.");
                }

                // The whole collected set is passed to checkOr in one call, and a false result
                // turns into a 403 through the catch below.
                if (!pluginPermissionHandler.checkOr(pluginPermissions.toArray(new PluginPermission[pluginPermissions.size()]))) {
                    throw new NotAuthorizedException();
                }
            }

            // Filled by whichever prepare call runs; when neither context parameter exists, no
            // preparation happens and the target is invoked directly.
            EntityContextPreparationResult preparationResult;
            // If a method declares both context types, only the single-entity context is handled,
            // because this branch is checked first.
            if (entityContextIndex >= 0) {
                @SuppressWarnings("unchecked")
                EntityContext<U> entityContext = (EntityContext<U>) args[entityContextIndex];

                if (planFullUserAccess != null) {
                    preparationResult = entityContext.prepare(entityPersistence, planPersistence, planPermissionHandler, PlanPermission.Editor);

                    // The plugin role is only required when the plan permission check says so.
                    // Full user access then demands FullEditor alone, whereas the user branch also
                    // accepts NonPublishingEditor.
                    if (preparationResult.getPlanPermissionCheckResult().needsPluginPermission() && !pluginPermissionHandler.check(PluginPermission.FullEditor)) {
                        throw new NotAuthorizedException();
                    }

                    // Each increment mode is reduced to a boolean. The scheduling mode is also
                    // passed separately as an "is Dynamic" flag, so init can tell a dynamic
                    // increment apart from a plain one.
                    entityContext.init(preparationResult,
                            VersionIncrementMode.isIncrement(planFullUserAccess.incrementEntityVersion()),
                            VersionIncrementMode.isIncrement(planFullUserAccess.incrementPlanVersion()),
                            VersionIncrementMode.isIncrement(planFullUserAccess.incrementSchedulingVersion()),
                            planFullUserAccess.incrementSchedulingVersion() == VersionIncrementMode.Dynamic,
                            planFullUserAccess.entityNeeded()
                    );
                } else if (planUserAccess != null) {
                    preparationResult = entityContext.prepare(entityPersistence, planPersistence, planPermissionHandler, PlanPermission.Editor);

                    if (preparationResult.getPlanPermissionCheckResult().needsPluginPermission() && !pluginPermissionHandler.checkOr(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor)) {
                        throw new NotAuthorizedException();
                    }

                    entityContext.init(preparationResult,
                            VersionIncrementMode.isIncrement(planUserAccess.incrementEntityVersion()),
                            VersionIncrementMode.isIncrement(planUserAccess.incrementPlanVersion()),
                            VersionIncrementMode.isIncrement(planUserAccess.incrementSchedulingVersion()),
                            planUserAccess.incrementSchedulingVersion() == VersionIncrementMode.Dynamic,
                            planUserAccess.entityNeeded()
                    );
                } else if (planReadAccess != null) {
                    // Read access accepts either Editor or Viewer on the plan, unlike the two
                    // write branches, which require Editor.
                    preparationResult = entityContext.prepare(entityPersistence, planPersistence, planPermissionHandler, PlanPermission.Editor, PlanPermission.Viewer);

                    if (preparationResult.getPlanPermissionCheckResult().needsPluginPermission() && !pluginPermissionHandler.checkOr(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor, PluginPermission.Viewer)) {
                        throw new NotAuthorizedException();
                    }

                    // Read access never bumps any version, so all four increment flags are false
                    // and only entityNeeded comes from the annotation.
                    entityContext.init(preparationResult, false, false, false, false, planReadAccess.entityNeeded());
                } else {
                    throw new BadDeveloperException("Dear developer; thou shall not use entity context without a plan access annotation.");
                }
            } else if (bulkEntityContextIndex >= 0) {
                // The bulk branches mirror the single-entity ones, with two differences: entity
                // retrieval is rejected up front, and prepare may supply a ready response.
                @SuppressWarnings("unchecked")
                BulkEntityContext<U> bulkEntityContext = (BulkEntityContext<U>) args[bulkEntityContextIndex];

                if (planFullUserAccess != null) {
                    // The check runs before prepare, so no persistence work happens for a bulk
                    // method that asks for automatic entity retrieval.
                    if (planFullUserAccess.entityNeeded()) {
                        throw new BadDeveloperException("Dear developer; automated entity retrieval is not (yet) supported for bulk. Need it, code it.");
                    }

                    preparationResult = bulkEntityContext.prepare(entityPersistence, planPersistence, planPermissionHandler, PlanPermission.Editor);

                    // A direct response from preparation is returned as is, before the plugin
                    // check and init, and the target method is never called.
                    if (preparationResult.getDirectResponse() != null) {
                        return preparationResult.getDirectResponse();
                    }

                    // checkOr with a single role: only FullEditor satisfies the plugin requirement
                    // for bulk full user access.
                    if (preparationResult.getPlanPermissionCheckResult().needsPluginPermission() && !pluginPermissionHandler.checkOr(PluginPermission.FullEditor)) {
                        throw new NotAuthorizedException();
                    }


                    bulkEntityContext.init(preparationResult,
                            VersionIncrementMode.isIncrement(planFullUserAccess.incrementEntityVersion()),
                            VersionIncrementMode.isIncrement(planFullUserAccess.incrementPlanVersion()),
                            VersionIncrementMode.isIncrement(planFullUserAccess.incrementSchedulingVersion()),
                            planFullUserAccess.incrementSchedulingVersion() == VersionIncrementMode.Dynamic
                    );
                } else if (planUserAccess != null) {
                    if (planUserAccess.entityNeeded()) {
                        throw new BadDeveloperException("Dear developer; automated entity retrieval is not (yet) supported for bulk. Need it, code it.");
                    }

                    preparationResult = bulkEntityContext.prepare(entityPersistence, planPersistence, planPermissionHandler, PlanPermission.Editor);

                    if (preparationResult.getDirectResponse() != null) {
                        return preparationResult.getDirectResponse();
                    }

                    if (preparationResult.getPlanPermissionCheckResult().needsPluginPermission() && !pluginPermissionHandler.checkOr(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor)) {
                        throw new NotAuthorizedException();
                    }

                    bulkEntityContext.init(preparationResult,
                            VersionIncrementMode.isIncrement(planUserAccess.incrementEntityVersion()),
                            VersionIncrementMode.isIncrement(planUserAccess.incrementPlanVersion()),
                            VersionIncrementMode.isIncrement(planUserAccess.incrementSchedulingVersion()),
                            planUserAccess.incrementSchedulingVersion() == VersionIncrementMode.Dynamic
                    );
                } else if (planReadAccess != null) {
                    if (planReadAccess.entityNeeded()) {
                        throw new BadDeveloperException("Dear developer; automated entity retrieval is not (yet) supported for bulk. Need it, code it.");
                    }

                    preparationResult = bulkEntityContext.prepare(entityPersistence, planPersistence, planPermissionHandler, PlanPermission.Editor, PlanPermission.Viewer);

                    if (preparationResult.getDirectResponse() != null) {
                        return preparationResult.getDirectResponse();
                    }

                    if (preparationResult.getPlanPermissionCheckResult().needsPluginPermission() && !pluginPermissionHandler.checkOr(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor, PluginPermission.Viewer)) {
                        throw new NotAuthorizedException();
                    }

                    // The bulk init takes no entityNeeded argument, because bulk methods asking
                    // for it were already rejected above.
                    bulkEntityContext.init(preparationResult, false, false, false, false);
                } else {
                    throw new BadDeveloperException("Dear developer; thou shall not use bulk entity context without a plan access annotation.");
                }
            }
        } catch (NotFoundException e) {
            // An entity not found during preparation is reported as a bad request, not as 404.
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        } catch (VersionMismatchException e) {
            // The conflict message reports both the client's version and the server's version,
            // formatted as integers by %d.
            return ResponseBuilder.conflict(RestMessaging.error("version-conflict", String.format("Version mismatch; your version: '%d', server version: '%d'", e.getExceptedVersion(), e.getActualVersion())));
        } catch (NotAuthorizedException e) {
            // Every authorization failure, whether from a plugin or a plan check, yields a bare
            // 403 with no body.
            return Response.status(Response.Status.FORBIDDEN).build();
        }

        try {
            // The same args array is passed on, so the target sees the context objects exactly as
            // prepare and init left them.
            Object retVal = method.invoke(handler, args);

            return retVal;
        } catch (InvocationTargetException e) {
            // Reflection wraps anything the target throws, so the cause is rethrown and callers of
            // the proxy see the target's own exception.
            throw e.getTargetException();
        }
    }
}
