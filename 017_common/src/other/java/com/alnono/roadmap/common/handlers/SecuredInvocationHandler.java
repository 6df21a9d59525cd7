/*
 * Dynamic-proxy handler that applies the request dispatcher's gating to each method call on a
 * wrapped handler. On every call it reads the method's security annotations and its entity,
 * bulk-entity and database contexts from the arguments. It then checks the licence and
 * plugin-level permission and initializes the entity context before invoking the real handler
 * reflectively. Failures become Response objects that are returned instead of the handler's
 * result. The database context is released by the first finally when a check fails or returns
 * early; otherwise the second finally releases it after the call, with a commit only on a normal
 * return.
 */
package com.alnono.roadmap.common.handlers;

import com.atlassian.pocketknife.api.querydsl.ConnectionProvider;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.licenses.LicenseData;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.ws.rs.core.Response;

/**
 * T is the proxied handler's type; U is the entity type served by entityPersistence, fixed at
 * construction for every method of the proxy.
 */
public class SecuredInvocationHandler<U extends IIdentifiable, T> implements InvocationHandler {

    private final T handler;
    
    private final IEntityPersistence<U> entityPersistence;

    private final PortfolioPlanPersistence planPersistence;

    private final PlanPermissions planPermissionHandler;

    private final PluginPermissions pluginPermissionHandler;

    private final LicenseExtension licenseExtension;

    private final ConnectionProvider connectionProvider;

    private final ClientIdCache clientIdCache;

    @Deprecated
    public SecuredInvocationHandler(T handler, IEntityPersistence<U> persistence,
                                    PortfolioPlanPersistence planPersistence,
                                    PlanPermissions planPermissionHandler,
                                    PluginPermissions pluginPermissionHandler,
                                    LicenseExtension licenseExtension,
                                    ConnectionProvider connectionProvider,
                                    ClientIdCache clientIdCache) {
        this.handler = handler;
        this.entityPersistence = persistence;
        this.planPersistence = planPersistence;
        this.planPermissionHandler = planPermissionHandler;
        this.pluginPermissionHandler = pluginPermissionHandler;
        this.licenseExtension = licenseExtension;
        this.connectionProvider = connectionProvider;
        this.clientIdCache = clientIdCache;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Annotations and contexts are read from the called method and its arguments on each call,
        // not cached.
        final SecurityAnnotations securityConfig = new SecurityAnnotations(method);
        final MethodEntityContextProvider<U> contextProvider = new MethodEntityContextProvider<>(method, args);

        // A licence failure returns 402 before the database context is initialized, so nothing
        // needs releasing.
        if (licenseExtension != null) {
            LicenseData licenseData = licenseExtension.getLicenseData();
            if (!licenseData.isValid()) {
                return Response.status(402).entity(licenseData.getMessage()).build();
            }
        }

        // Initialization comes before the permission checks, so every later exit path must release
        // the context.
        if (contextProvider.getDatabaseContext().isPresent()) {
            contextProvider.getDatabaseContext().get().init(connectionProvider);
        }

        final boolean isEntityAware = contextProvider.getEntityContext().isPresent() || contextProvider.getBulkEntityContext().isPresent();
        // This flag lets the first finally release the context only on failure or early return,
        // leaving it open for the handler call below.
        boolean checksPassed = false;

        try {

            if (!isEntityAware || securityConfig.requiresPluginLevelAuth()) {
                PluginLevelPermissionChecker.check(securityConfig, pluginPermissionHandler);
            }

            // When both contexts are present, only the single-entity one is initialized here,
            // whereas the request dispatcher prefers the bulk one.
            if (contextProvider.getEntityContext().isPresent()) {
                SecureEntityContextInitializer.initialize(contextProvider.getEntityContext().get(),
                    entityPersistence, contextProvider.getDatabaseContext(),
                    planPersistence, pluginPermissionHandler, planPermissionHandler, securityConfig, clientIdCache);
            } else if (contextProvider.getBulkEntityContext().isPresent()) {
                Optional<Response> response = SecureBulkEntityContextInitializer.initialize(contextProvider.getBulkEntityContext().get(), entityPersistence,
                    planPersistence, pluginPermissionHandler, planPermissionHandler, securityConfig);
                if (response.isPresent()) {
                    return response.get();
                }
            }
            checksPassed = true;
        } catch (NotFoundException e) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        } catch (VersionMismatchException e) {
            return ResponseBuilder.conflict(RestMessaging.error("version-conflict",
                String.format("Version mismatch; your version: '%d', server version: '%d'",
                    e.getExceptedVersion(), e.getActualVersion())));
        } catch (NotAuthorizedException e) {
            return Response.status(Response.Status.FORBIDDEN).build();
        } finally {
            if (!checksPassed && contextProvider.getDatabaseContext().isPresent()) {
                contextProvider.getDatabaseContext().get().release();
            }
        }

        try {
            try {
                // On a normal return the context is committed before the value is returned; if the
                // handler throws, nothing is committed and the outer finally only releases.
                Object retVal = method.invoke(handler, args);
                if (contextProvider.getDatabaseContext().isPresent()) {
                    contextProvider.getDatabaseContext().get().commit();
                }
                return retVal;
            } catch (InvocationTargetException e) {
                // Throw the initial exception
                throw e.getTargetException();
            }
        } finally {
            // Releases exactly once after the call; the first finally skipped release because
            // checksPassed was true.
            if (contextProvider.getDatabaseContext().isPresent()) {
                contextProvider.getDatabaseContext().get().release();
            }
        }
    }
}
