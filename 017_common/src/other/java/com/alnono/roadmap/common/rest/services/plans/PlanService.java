/*
 * Maps the /plans REST endpoints (create, list, get one, delete) onto PlanServiceHandler. Each
 * endpoint turns nullable query parameters into defaults, packs path and version parameters into
 * an EntityContext where needed, and calls the handler. The handler is a proxy created by the
 * SecuredInvocationHandlerFactory around a PlanServiceHandler.Impl, so every call passes through
 * that proxy instead of reaching the Impl directly. transform and update are the hooks this class
 * supplies to BaseOperationsService.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.ao.port.PlanImporter;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlExportablePersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.port.dynamics.DynamicValueHandlers;
import com.alnono.roadmap.common.data.persistence.ao.port.legacy.DocumentLegacyChecker;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.jpo2.LivePlanExtension;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.handlers.ClientIdCache;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.rest.entities.plans.RestCreatePlanRequest;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/plans")
@Component
public class PlanService extends BaseOperationsService<IPlan, RestPlan> {

    /**
     * Proxy returned by handlerFactory.createProxy. All four endpoints delegate through it, so the
     * access annotations on PlanServiceHandler's methods are what the factory sees.
     */
    private final PlanServiceHandler handler;
    private final ClientIdCache clientIdCache;

    /**
     * The repanning flag is ignored here; every entity is wrapped in a RestPlan the same way.
     */
    @Override
    protected RestPlan transform(IPlan entity, boolean repanning) {
        return new RestPlan(entity);
    }

    /**
     * Delegates to the inherited updateCommons with the same allowNull flag.
     */
    @Override
    protected Response update(RestPlan source, IPlan target, boolean allowNull) {
        return updateCommons(source, target, allowNull);
    }

    @Autowired
    public PlanService(XmlExportablePersistenceIndex index, SecuredInvocationHandlerFactory handlerFactory,
                       SchedulingPlanFactory schedulingPlanFactory, DocumentLegacyChecker documentLegacyChecker,
                       ActiveObjectsUtilities activeObjectsUtilities, PortfolioPlanPersistence planPersistence,
                       PortfolioPermissionPersistence permissionPersistence, PlanPermissions planPermissionHandler,
                       PluginPermissions pluginPermissionHandler, UserExtension userExtension,
                       AnalyticsExtension analyticsExtension, LivePlanExtension livePlanExtension, Scheduling scheduling,
                       DynamicValueHandlers dynamicValueHandlers, ClientIdCache clientIdCache) {
        // The base class receives the same planPersistence and handlerFactory that the plan
        // handler below uses.
        super(RestPlan.class, planPersistence, handlerFactory);
        this.clientIdCache = clientIdCache;

        // Builds the whole Impl graph, including a new PlanImporter from the index, utilities,
        // scheduling factory, legacy checker, permission persistence and dynamic value handlers.
        // planPersistence is passed both into Impl and as the proxy's last argument.
        this.handler = handlerFactory.createProxy(PlanServiceHandler.class,
                new PlanServiceHandler.Impl(userExtension, analyticsExtension, livePlanExtension, planPermissionHandler,
                        pluginPermissionHandler, planPersistence, scheduling,
                        new PlanImporter(index, activeObjectsUtilities, schedulingPlanFactory, documentLegacyChecker,
                        permissionPersistence, dynamicValueHandlers)), planPersistence);
    }

    @POST
    public Response postPlan(@QueryParam("triggerScheduling") Boolean triggerScheduling, RestCreatePlanRequest planRequest) throws Exception {
        // A missing triggerScheduling parameter means true: a plain POST /plans schedules the new
        // plan, and only ?triggerScheduling=false skips it.
        return handler.postPlan(planRequest, Optional.fromNullable(triggerScheduling).or(true));
    }

    @GET
    @Path("/{id}")
    @Override
    public Response entryGet(@PathParam("id") String id, @QueryParam("planVersion") Long expectedPlanVersion,
                             @QueryParam("replanning") Boolean replanning) throws Exception {
        // The id and the optional expected plan version form the context. A missing replanning
        // parameter becomes false.
        return handler.entryGet(EntityContext.from(id, expectedPlanVersion),
                Optional.fromNullable(replanning).or(false));
    }

    /**
     * "{id}" without a leading slash resolves to the same path as "/{id}" under JAX-RS.
     */
    @DELETE
    @Path("{id}")
    @Override
    public Response entryDelete(@PathParam("id") String id, @QueryParam("version") Long version,
                                @QueryParam("planVersion") Long expectedPlanVersion,
                                @QueryParam("clientId") String clientId
    ) throws Exception {
        // Unlike entryGet, the delete context also carries the entity version and the clientId.
        return handler.entryDelete(EntityContext.from(id, version, expectedPlanVersion, clientId));
    }

    @GET
    public Response collectionGet(@QueryParam("replanning") Boolean replanning) throws Exception {
        // A missing replanning parameter becomes false and is passed down to the plan query.
        return handler.collectionGet(Optional.fromNullable(replanning).or(false));
    }
}
