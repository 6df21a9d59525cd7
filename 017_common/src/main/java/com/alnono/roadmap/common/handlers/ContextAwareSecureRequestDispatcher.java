/*
 * Wraps the Jersey dispatcher of one resource method and gates each request before delegating to
 * it. The steps run in order: licence check, extraction of an entity or bulk-entity context,
 * plugin-level permission check, optional database context setup, and entity context
 * initialization. createInstance reads the method's security and context annotations once and
 * shares them with the extractor and the two initializers. Known failures become 400, 409 or 403
 * responses. A prepared database context is committed only after the delegate returns normally,
 * and it is released however the request ends.
 */
package com.alnono.roadmap.common.handlers;

import com.atlassian.pocketknife.api.querydsl.ConnectionProvider;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.common.IIdentifiable;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.licenses.LicenseData;
import com.alnono.roadmap.common.extensions.licenses.LicenseExtension;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.sun.jersey.api.container.ContainerException;
import com.sun.jersey.api.core.HttpContext;
import com.sun.jersey.api.model.AbstractResourceMethod;
import com.sun.jersey.spi.dispatch.RequestDispatcher;

import java.sql.SQLException;

import javax.ws.rs.core.Response;

/**
 * U is the entity type whose persistence the method's entity-parameter annotation names. The
 * annotation readers are fixed at construction, so every request to this instance follows the same
 * rules.
 */
public class ContextAwareSecureRequestDispatcher<U extends IIdentifiable> implements RequestDispatcher {

    /**
     * HTTP 402 Payment Required, sent with the licence message as the body when the licence is
     * invalid.
     */
    private static final int PAYMENT_REQUIRED_STATUS = 402;

    private final ConnectionProvider connectionProvider;

    private final LicenseExtension licenseExtension;

    private final PersistenceIndex persistenceIndex;

    private final PluginPermissions pluginPermissionHandler;

    /**
     * Wrapped Jersey dispatcher, reached only after the licence, permission and context steps
     * succeed.
     */
    private final RequestDispatcher dispatcher;

    private final SecurityAnnotations securityConfig;

    private final ContextAwareAnnotations contextConfig;

    private final SecureBulkEntityContextInitializer bulkEntityContextInitializer;

    private final SecureEntityContextInitializer entityContextInitializer;

    private final EntityParamExtractor entityParamExtractor;

    /**
     * Passed only to the single-entity initializer, not to the bulk one.
     */
    private final ClientIdCache clientIdCache;

    /**
     * Package-private; createInstance builds the annotation readers, initializers and extractor
     * that fill it.
     */
    ContextAwareSecureRequestDispatcher(ConnectionProvider connectionProvider,
                                              LicenseExtension licenseExtension,
                                              PersistenceIndex persistenceIndex,
                                              PluginPermissions pluginPermissionHandler,
                                              RequestDispatcher dispatcher,
                                              SecurityAnnotations securityConfig,
                                              ContextAwareAnnotations contextConfig,
                                              SecureBulkEntityContextInitializer bulkEntityContextInitializer,
                                              SecureEntityContextInitializer entityContextInitializer,
                                              EntityParamExtractor entityParamExtractor,
                                              ClientIdCache clientIdCache) {
        this.connectionProvider = connectionProvider;
        this.licenseExtension = licenseExtension;
        this.persistenceIndex = persistenceIndex;
        this.pluginPermissionHandler = pluginPermissionHandler;
        this.dispatcher = dispatcher;
        this.securityConfig = securityConfig;
        this.contextConfig = contextConfig;
        this.bulkEntityContextInitializer = bulkEntityContextInitializer;
        this.entityContextInitializer = entityContextInitializer;
        this.entityParamExtractor = entityParamExtractor;
        this.clientIdCache = clientIdCache;
    }

    @Override
    public void dispatch(Object resource, HttpContext context) {
        // The licence check runs outside the try, before any context exists, so a rejected request
        // needs no database cleanup.
        if (findAndSetLicenseViolationResponse(context)) {
            return;
        }

        // Null rather than absent marks that the database step has not run yet. The finally block
        // uses this to skip release when an earlier step, such as the permission check, throws.
        Optional<DatabaseContext> dbContext = null;
        try {
            Optional<EntityContext<U>> entityContext = entityParamExtractor.tryGetAndSetEntityContext(context);
            Optional<BulkEntityContext<U>> bulkEntityContext = entityParamExtractor.tryGetAndSetBulkEntityContext(context);

            // Permissions are checked before database setup, so an unauthorized request never
            // opens a database context.
            checkPluginLevelPermissions(isEntityAware(entityContext, bulkEntityContext));

            dbContext = tryPrepareAndSetDbContext(context);
            // From here on, the finally block releases the initialized context whatever happens
            // next.
            if (dbContext.isPresent()) {
                dbContext.get().init(connectionProvider);
            }

            // Only the bulk initializer can return an error response. It is written to the
            // response, the wrapped dispatcher is skipped, and nothing is committed.
            Optional<Response> errorResponse = initializeEntityContext(entityContext, bulkEntityContext, dbContext);
            if (errorResponse.isPresent()) {
                context.getResponse().setResponse(errorResponse.get());
                return;
            }

            dispatcher.dispatch(resource, context);

            // Commit happens only after the wrapped dispatcher returns normally; any exception
            // skips it, leaving release in finally as the only cleanup.
            if (dbContext.isPresent()) {
                dbContext.get().commit();
            }
        } catch (NotFoundException e) {
            // A missing entity is reported as 400 Bad Request with the entity-not-found message.
            context.getResponse().setResponse(ResponseBuilder.badRequest(RestMessaging.entityNotFound()));
            return;
        } catch (VersionMismatchException e) {
            // 409 Conflict; for example, expected version 3 against server version 5 gives
            // "Version mismatch; your version: '3', server version: '5'".
            context.getResponse().setResponse(ResponseBuilder.conflict(RestMessaging.error("version-conflict",
                String.format("Version mismatch; your version: '%d', server version: '%d'",
                    e.getExceptedVersion(), e.getActualVersion()))));
            return;
        } catch (NotAuthorizedException e) {
            context.getResponse().setResponse(Response.status(Response.Status.FORBIDDEN).build());
            return;
        } catch (Exception ex) {
            // Any other failure is wrapped in Jersey's unchecked ContainerException, because
            // dispatch declares no checked exceptions.
            throw new ContainerException(ex);
        } finally {
            if (dbContext != null && dbContext.isPresent()) {
                dbContext.get().release();
            }
        }
    }

    /**
     * The bulk context takes precedence: when both are present, only the bulk initializer runs,
     * and its optional error response is returned as is.
     */
    private Optional<Response> initializeEntityContext(Optional<EntityContext<U>> entityContext,
                                                       Optional<BulkEntityContext<U>> bulkEntityContext,
                                                       Optional<DatabaseContext> dbContext) throws Exception {

        Optional<IEntityPersistence<U>> entityPersistence = tryGetEntityPersistence(entityContext, bulkEntityContext);

        if (bulkEntityContext.isPresent()) {
            return bulkEntityContextInitializer.initialize(bulkEntityContext.get(),
                entityPersistence.orNull());
        }

        // The single-entity initializer's result, if any, is not used, so it can stop the request
        // only by throwing.
        if (entityContext.isPresent()) {
            entityContextInitializer.initialize(entityContext.get(), entityPersistence.orNull(), dbContext,
                clientIdCache);
        }

        return Optional.absent();
    }

    /**
     * The check is skipped only when the request is entity-aware and the security annotations
     * don't demand plugin-level auth. A SQLException from the check becomes a ContainerException.
     */
    private void checkPluginLevelPermissions(boolean entityAware) throws NotAuthorizedException {
        if (!entityAware || securityConfig.requiresPluginLevelAuth()) {
            try {
                PluginLevelPermissionChecker.check(securityConfig, pluginPermissionHandler);
            } catch (SQLException ex) {
                throw new ContainerException(ex);
            }
        }
    }

    /**
     * For entity-aware requests, looks up the persistence bean for the class named by the method's
     * EntityParam annotation. A missing bean raises BadDeveloperException rather than passing null
     * on to the initializers.
     */
    private Optional<IEntityPersistence<U>> tryGetEntityPersistence(Optional<EntityContext<U>> entityContext,
                                                                    Optional<BulkEntityContext<U>> bulkEntityContext) {
        if (isEntityAware(entityContext, bulkEntityContext)) {
            EntityParam entityParam = contextConfig.getEntityParam();
            Class<? extends IEntityPersistence<U>> entityPersistenceClass = entityParam.value();
            IEntityPersistence<U> entityPersistence = persistenceIndex.getBeanFromContext(entityPersistenceClass);
            if (entityPersistence == null) {
                throw new BadDeveloperException("No entity persistence found for " + entityPersistenceClass);
            }

            return Optional.of(entityPersistence);
        }

        return Optional.absent();
    }

    private boolean isEntityAware(Optional<EntityContext<U>> entityContext,
                                  Optional<BulkEntityContext<U>> bulkEntityContext) {
        return entityContext.isPresent() || bulkEntityContext.isPresent();
    }

    /**
     * When the annotations ask for a database, the context is also put into the request properties
     * under "jpo-database-context" so later code in the request can reach it. Otherwise the result
     * is absent and no commit or release follows.
     */
    private Optional<DatabaseContext> tryPrepareAndSetDbContext(HttpContext context) {
        if (contextConfig.requiresDatabase()) {
            final DatabaseContext dbContext = DatabaseContext.get();
            context.getProperties().put("jpo-database-context", dbContext);
            return Optional.of(dbContext);
        }

        return Optional.absent();
    }

    /**
     * Returns true after setting the 402 response, which tells dispatch to stop. A null
     * licenseExtension disables the check.
     */
    private boolean findAndSetLicenseViolationResponse(HttpContext context) {
        if (licenseExtension != null) {
            LicenseData licenseData = licenseExtension.getLicenseData();
            if (!licenseData.isValid()) {
                context.getResponse().setResponse(Response.status(PAYMENT_REQUIRED_STATUS).entity(licenseData.getMessage()).build());
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the method's annotations once. The same securityConfig instance is shared by the
     * dispatcher and both initializers, and contextConfig by the dispatcher and the extractor, so
     * they all apply one set of rules for the method.
     */
    public static <U extends IIdentifiable> RequestDispatcher createInstance(AbstractResourceMethod abstractResourceMethod, RequestDispatcher originalDispatcher,
                                                                             ConnectionProvider connectionProvider,
                                                                             LicenseExtension licenseExtension,
                                                                             PortfolioPlanPersistence planPersistence,
                                                                             PersistenceIndex persistenceIndex,
                                                                             PluginPermissions pluginPermissionHandler,
                                                                             PlanPermissions planPermissionHandler,
                                                                             ClientIdCache clientIdCache) {
        final SecurityAnnotations securityConfig = new SecurityAnnotations(abstractResourceMethod);
        final ContextAwareAnnotations contextConfig = new ContextAwareAnnotations(abstractResourceMethod);

        return new ContextAwareSecureRequestDispatcher<>(connectionProvider, licenseExtension, persistenceIndex,
            pluginPermissionHandler, originalDispatcher, securityConfig, contextConfig, new SecureBulkEntityContextInitializer(planPersistence,
            pluginPermissionHandler, planPermissionHandler, securityConfig), new SecureEntityContextInitializer(planPersistence, pluginPermissionHandler,
            planPermissionHandler, securityConfig), new EntityParamExtractor(contextConfig), clientIdCache);
    }
}
