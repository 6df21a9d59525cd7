/*
 * Exposes plan operations as REST endpoints under /plans: a Spring-managed resource that fills in
 * defaults for absent query parameters and hands every plan request to a PlanServiceHandler. The
 * handler is built once in the constructor and wrapped in a proxy from the injected factory. Each
 * endpoint therefore reaches the handler's implementation through that proxy and the access
 * annotations declared on the handler interface. The inherited base class receives the same plan
 * persistence and factory, and this class supplies its plan-specific transform and update hooks.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.ao.port.XmlExportablePersistenceIndex;
import com.alnono.roadmap.common.data.persistence.ao.port.dynamics.DynamicValueHandlers;
import com.alnono.roadmap.common.data.persistence.ao.port.legacy.DocumentLegacyChecker;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.users.UserExtension;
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
public class PlanService extends
        BaseOperationsService<IPlan, RestPlan> {

    /**
     * Proxy around PlanServiceHandler.Impl; every endpoint method below calls this rather than the
     * unwrapped implementation.
     */
    private final PlanServiceHandler handler;

    @Autowired
    public PlanService(
            final XmlExportablePersistenceIndex index,
            final SecuredInvocationHandlerFactory handlerFactory,
            final SchedulingPlanFactory schedulingPlanFactory,
            final DocumentLegacyChecker documentLegacyChecker,
            ActiveObjectsUtilities activeObjectsUtilities,
            final PortfolioPlanPersistence planPersistence,
            final PortfolioPermissionPersistence permissionPersistence,
            final PlanPermissions planPermissionHandler,
            final PluginPermissions pluginPermissionHandler,
            final UserExtension userExtension,
            final AnalyticsExtension analyticsExtension,
            final Scheduling scheduling,
            final DynamicValueHandlers dynamicValueHandlers) {
        // The base class gets the same persistence object and factory that are used for the proxy
        // below, so inherited operations and proxied ones share one plan persistence.
        super(RestPlan.class, planPersistence, handlerFactory);

        PlanServiceHandler planHandler = new PlanServiceHandler.Impl(index, userExtension, analyticsExtension,
                documentLegacyChecker, planPermissionHandler, pluginPermissionHandler, planPersistence,
                permissionPersistence, activeObjectsUtilities, schedulingPlanFactory, scheduling, dynamicValueHandlers);
        // Only the wrapped object is kept in the field; the local planHandler is dropped, so every
        // later call goes through the proxy that was created with planPersistence.
        handler = handlerFactory.createProxy(PlanServiceHandler.class, planHandler, planPersistence);
    }

    @Override
    protected RestPlan transform(IPlan entity, boolean includeReplanning) {
        // includeReplanning is ignored; a plan always becomes a full RestPlan.
        return new RestPlan(entity);
    }

    @Override
    protected Response update(RestPlan source, IPlan target,
            boolean allowNull) {
        // Uses the inherited updateCommons unchanged and passes allowNull through, so plans need
        // no extra update steps here.
        return updateCommons(source, target, allowNull);
    }

    @POST
    public Response postPlan(
            @QueryParam("triggerScheduling") final Boolean triggerScheduling,
            final RestCreatePlanRequest planRequest) throws Exception {

        // An absent triggerScheduling parameter counts as true, so a plain POST both creates the
        // plan and starts scheduling; only an explicit false skips scheduling.
        return handler.postPlan(planRequest, Optional.fromNullable(triggerScheduling).or(true));
    }

    @Override
    @GET
    @Path("/{id}")
    public Response entryGet(
            @PathParam("id") final String id,
            @QueryParam("planVersion") final Long knownVersion,
            @QueryParam("replanning") final Boolean replanning) throws Exception {

        // The query parameter planVersion becomes the known version in the entity context, and an
        // absent replanning flag counts as false.
        return handler.entryGet(EntityContext.from(id, knownVersion), Optional.fromNullable(replanning).or(false));
    }

    @Override
    @DELETE
    @Path("{id}")
    public Response entryDelete(
            @PathParam("id") final String id,
            @QueryParam("version") final Long knownVersion,
            @QueryParam("planVersion") final Long planVersion) throws Exception {

        // Unlike entryGet, delete takes both version, as the entity's known version, and
        // planVersion, and both go into the context.
        return handler.entryDelete(EntityContext.from(id, knownVersion, planVersion));
    }

    @GET
    public Response collectionGet(@QueryParam("replanning") final Boolean replanning) throws Exception {

        // An absent replanning flag counts as false, as in entryGet.
        return handler.collectionGet(Optional.fromNullable(replanning).or(false));
    }

}
