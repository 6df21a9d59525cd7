/*
 * Wraps a handler object as a dynamic-proxy invocation handler that gates every call before
 * forwarding it with the same arguments. The license is checked first. The method's parameter
 * types then choose between three paths: single-entity context, bulk-entity context, or a
 * plugin-wide permission check driven by the method's access annotations. Context objects found in
 * the arguments are initialized in place, so the handler receives them ready to use. Known
 * failures become HTTP responses: 402 for an invalid license, 400 for a missing entity, 409 for a
 * version conflict and 403 for denied access. Any other exception propagates.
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
 * This invocation handler secures each call to RoadMap API and adds authorization related behavior into handled
 * requests.
 * 
 * To be more concrete invocation handler will check all access related annotations on handled method, initialize
 * entity and plan version increment if necessary, check required permission on given plan or plans and initialize
 * the context object if required.
 * 
 * Also checks the rights for whole plugin permission.
 * 
 * @param <U>
 *            domain entity that is being handled
 * @param <T>
 *            main handler
 */
public class SecuredInvocationHandler<U extends IIdentifiable, T> implements InvocationHandler {

    /**
     * Passed to context init so the context can load entities of type U; not used by this class
     * directly.
     */
    private final IEntityPersistence<U> entityPersistence;
    private final PortfolioPlanPersistence planPersistence;
    /**
     * Plan-level checks happen inside the context objects, which receive this handler together
     * with the required plan permissions.
     */
    private final PlanPermissions planPermissionHandler;
    /**
     * Consulted in every path except the license check, always before any context is initialized.
     */
    private final PluginPermissions pluginPermissionHandler;
    private final T handler;
    private final LicenseExtension licenseExtension;

    /**
     * Creates invocation handler for all requests on particular object.
     * 
     * @param handler
     *            handler being used for calling required API method
     * @param persistence
     *            persistence handler for entities of type U
     * @param planPersistence
     *            persistence handler for plans
     * @param planPermissionHandler
     *            permission handler for plans
     * @param pluginPermissionHandler
     *            required permission handler
     * @param licenseExtension
     *            optional license handler; if present, every call requires a valid license
     */
    public SecuredInvocationHandler(T handler, IEntityPersistence<U> persistence, PortfolioPlanPersistence planPersistence, PlanPermissions planPermissionHandler, PluginPermissions pluginPermissionHandler, LicenseExtension licenseExtension) {
        // All dependencies are stored as given; only licenseExtension is null-checked at call
        // time, where null disables the license gate.
        this.handler = handler;
        this.entityPersistence = persistence;
        this.planPersistence = planPersistence;
        this.planPermissionHandler = planPermissionHandler;
        this.pluginPermissionHandler = pluginPermissionHandler;
        this.licenseExtension = licenseExtension;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object invoke(Object proxy, final Method method, Object[] args) throws Throwable {
        // Runs before annotations are read, so an invalid license yields 402 with the license
        // message even for a method that would be rejected as misannotated.
        if (licenseExtension != null) {
            LicenseData licenseData = licenseExtension.getLicenseData();
            if (!licenseData.isValid()) {
                return Response.status(402).entity(licenseData.getMessage()).build();
            }
        }

        // indexOf compares classes by equality, so only a parameter declared exactly as
        // EntityContext or BulkEntityContext is found; the first such parameter is used, and -1
        // means absent.
        List<Class<?>> parameterTypes = Lists.newArrayList(method.getParameterTypes());
        int entityContextIndex = parameterTypes.indexOf(EntityContext.class);
        int bulkEntityContextIndex = parameterTypes.indexOf(BulkEntityContext.class);

        // For a proxy call the Method is the one the proxy dispatched, so these annotations are
        // read from that method, not from the handler's implementation.
        AuthorizedPlanUserAccess planUserAccess = method.getAnnotation(AuthorizedPlanUserAccess.class);
        AuthorizedPlanReadAccess planReadAccess = method.getAnnotation(AuthorizedPlanReadAccess.class);
        AuthorizedPlanFullUserAccess planFullUserAccess = method.getAnnotation(AuthorizedPlanFullUserAccess.class);

        AuthorizedPluginReadAccess pluginReadAccess = method.getAnnotation(AuthorizedPluginReadAccess.class);
        AuthorizedPluginUserAccess pluginUserAccess = method.getAnnotation(AuthorizedPluginUserAccess.class);
        AuthorizedPluginFullUserAccess pluginFullUserAccess = method.getAnnotation(AuthorizedPluginFullUserAccess.class);
        AuthorizedPluginAdminAccess pluginAdminAccess = method.getAnnotation(AuthorizedPluginAdminAccess.class);

        // The three catch blocks below cover only exceptions thrown by permission checks and
        // context init; BadDeveloperException is not caught and reaches the caller.
        try {
            // single entity context handler
            if (entityContextIndex >= 0) {
                // The cast is unchecked, which the SuppressWarnings on invoke allows; a context
                // built for another entity type would only fail later, when used.
                EntityContext<U> entityContext = (EntityContext<U>) args[entityContextIndex];
                // If several plan annotations are present, full-user access takes precedence over
                // user access, which takes precedence over read access; plugin-level annotations
                // are not consulted in this path.
                if (planFullUserAccess != null) {
                    if (!pluginPermissionHandler.check(PluginPermission.FullEditor)) {
                        throw new NotAuthorizedException();
                    }

                    // Only Off disables an increment, so On, Implicit and Dynamic all pass true;
                    // for example incrementPlanVersion=Implicit gives Implicit != Off, which is
                    // true.
                    entityContext.init(entityPersistence, planPersistence, planPermissionHandler, planFullUserAccess.incrementEntityVersion() != VersionIncrementMode.Off, planFullUserAccess.incrementPlanVersion() != VersionIncrementMode.Off, planFullUserAccess.entityNeeded(), PlanPermission.Editor);
                } else if (planUserAccess != null) {
                    if (!pluginPermissionHandler.checkOr(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor)) {
                        throw new NotAuthorizedException();
                    }

                    // Dynamic leaves the scheduling version to the handler, which sets it on the context.
                    if (planUserAccess.incrementSchedulingVersion() != VersionIncrementMode.Dynamic) {
                        // On sets true and Off sets false; with Dynamic the setter is skipped
                        // here.
                        entityContext.setIncrementSchedulingVersion(planUserAccess.incrementSchedulingVersion() != VersionIncrementMode.Off);
                    }
                    entityContext.init(entityPersistence, planPersistence, planPermissionHandler, planUserAccess.incrementEntityVersion() != VersionIncrementMode.Off, planUserAccess.incrementPlanVersion() != VersionIncrementMode.Off, planUserAccess.entityNeeded(), PlanPermission.Editor);
                } else if (planReadAccess != null) {
                    if (!pluginPermissionHandler.checkOr(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor, PluginPermission.Viewer)) {
                        throw new NotAuthorizedException();
                    }

                    // Read access never increments versions and accepts either Editor or Viewer
                    // permission on the plan.
                    entityContext.init(entityPersistence, planPersistence, planPermissionHandler, false, false, planReadAccess.entityNeeded(), PlanPermission.Editor, PlanPermission.Viewer);
                } else {
                    throw new BadDeveloperException("Dear developer; thou shall not use entity context without a plan access annotation.");
                }
            } else {// multi entity context handler / plugin-wide permission check

                // Used when neither context type is a parameter; the entity-context path also wins
                // if both types are present.
                if (bulkEntityContextIndex < 0) {
                    // Collects the union of plugin permissions allowed by every plugin annotation
                    // present; any single one is enough. For example, read plus admin annotations
                    // give {Viewer, FullEditor, NonPublishingEditor, Admin}, so a Viewer passes.
                    Set<PluginPermission> pluginPermissions = Sets.newHashSet();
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

                    // Plan annotations do not count here, so a method carrying only plan
                    // annotations and no context parameter is rejected as misannotated.
                    if (pluginPermissions.size() == 0) {
                        throw new BadDeveloperException("Dear developer; y u no using at least plugin authorization annotations? Making me sad and angry.");
                    }

                    if (!pluginPermissionHandler.checkOr(pluginPermissions.toArray(new PluginPermission[pluginPermissions.size()]))) {
                        throw new NotAuthorizedException();
                    }

                }
                // multi-entity context handlers
                else {
                    // Bulk contexts support the same three plan annotations with the same
                    // precedence, but automatic entity loading is refused before any permission
                    // check.
                    BulkEntityContext<U> bulkEntityContext = (BulkEntityContext<U>) args[bulkEntityContextIndex];
                    if (planFullUserAccess != null) {
                        if (planFullUserAccess.entityNeeded()) {
                            throw new BadDeveloperException("Dear developer; automated entity retrieval is not (yet) supported for bulk. Need it, code it.");
                        }

                        if (!pluginPermissionHandler.checkOr(PluginPermission.FullEditor)) {
                            throw new NotAuthorizedException();
                        }

                        // A non-null Response from init is returned to the caller as is, and the
                        // handler method is never invoked.
                        Response earlyExit = bulkEntityContext.init(entityPersistence, planPersistence, planPermissionHandler, planFullUserAccess.incrementEntityVersion() != VersionIncrementMode.Off, planFullUserAccess.incrementPlanVersion() != VersionIncrementMode.Off, PlanPermission.Editor);
                        if (earlyExit != null) {
                            return earlyExit;
                        }
                    } else if (planUserAccess != null) {
                        if (planUserAccess.entityNeeded()) {
                            throw new BadDeveloperException("Dear developer; automated entity retrieval is not (yet) supported for bulk. Need it, code it.");
                        }

                        if (!pluginPermissionHandler.checkOr(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor)) {
                            throw new NotAuthorizedException();
                        }

                        // Same flag rule as the single-entity path: only Off turns an increment
                        // off; incrementSchedulingVersion is not applied for bulk.
                        Response earlyExit = bulkEntityContext.init(entityPersistence, planPersistence, planPermissionHandler, planUserAccess.incrementEntityVersion() != VersionIncrementMode.Off, planUserAccess.incrementPlanVersion() != VersionIncrementMode.Off, PlanPermission.Editor);
                        if (earlyExit != null) {
                            return earlyExit;
                        }
                    } else if (planReadAccess != null) {
                        if (planReadAccess.entityNeeded()) {
                            throw new BadDeveloperException("Dear developer; automated entity retrieval is not (yet) supported for bulk. Need it, code it.");
                        }
                        if (!pluginPermissionHandler.checkOr(PluginPermission.FullEditor, PluginPermission.NonPublishingEditor, PluginPermission.Viewer)) {
                            throw new NotAuthorizedException();
                        }

                        // Read access in bulk also passes false for both increments and accepts
                        // Editor or Viewer on the plans.
                        Response earlyExit = bulkEntityContext.init(entityPersistence, planPersistence, planPermissionHandler, false, false, PlanPermission.Editor, PlanPermission.Viewer);
                        if (earlyExit != null) {
                            return earlyExit;
                        }
                    } else {
                        throw new BadDeveloperException("Dear developer; thou shall not use bulk entity context without a plan access annotation.");
                    }
                }
            }
        } catch (NotFoundException e) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        } catch (VersionMismatchException e) {
            // The reported versions come from the exception and are formatted with %d; the
            // response body carries the error key version-conflict.
            return ResponseBuilder.conflict(RestMessaging.error("version-conflict", String.format("Version mismatch; your version: '%d', server version: '%d'", e.getExceptedVersion(), e.getActualVersion())));
        } catch (NotAuthorizedException e) {
            // A denial returns 403 with no body, whether it came from the plugin check or from a
            // plan check inside context init.
            return Response.status(Response.Status.FORBIDDEN).build();
        }

        try {
            // The original args array is forwarded, so contexts initialized above reach the
            // handler in their set-up state.
            return method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            // Unwrapping rethrows the handler's own exception instead of the reflection wrapper,
            // so callers and exception mappers see the real type.
            throw e.getTargetException();
        }
    }
}
