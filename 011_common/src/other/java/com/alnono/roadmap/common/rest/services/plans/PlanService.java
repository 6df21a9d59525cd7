/*
 * Serves the /plans REST resource: creating a plan by POST, reading one plan by id, and listing
 * all plans. The three endpoints turn absent query parameters into fixed defaults and forward to a
 * handler proxy, built in the constructor around PlanServiceHandler.Impl, which does the actual
 * work. The class also extends BaseOperationsService and supplies the update and transform
 * overrides for the IPlan and RestPlan pair it is typed on.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.persistence.PersistenceIndex;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPermissionPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.analytics.AnalyticsExtension;
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;
import com.alnono.roadmap.common.extensions.users.UserExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.permissions.PlanPermissions;
import com.alnono.roadmap.common.permissions.PluginPermissions;
import com.alnono.roadmap.common.rest.entities.plans.RestCreatePlanRequest;
import com.alnono.roadmap.common.rest.entities.plans.RestPlan;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;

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

    private final PlanServiceHandler handler;


    @Autowired
    public PlanService(PersistenceIndex index, SecuredInvocationHandlerFactory handlerFactory,
                       SchedulingPlanFactory schedulingPlanFactory,
                       ActiveObjectsUtilities activeObjectsUtilities, PortfolioPlanPersistence planPersistence,
                       PortfolioPermissionPersistence permissionPersistence,
                       PlanPermissions planPermissionHandler, PluginPermissions pluginPermissionHandler,
                       UserExtension userExtension,
                       AnalyticsExtension analyticsExtension,
                       ThreadPoolExtension threadPoolExtension) {
        // The base class gets the RestPlan type, the plan persistence and the same handler
        // factory. Most of the other constructor arguments only feed the Impl below.
        super(RestPlan.class, planPersistence, handlerFactory);
        handler = handlerFactory.createProxy(PlanServiceHandler.class,
                new PlanServiceHandler.Impl(index, activeObjectsUtilities, userExtension, analyticsExtension, planPersistence,
                        permissionPersistence, planPermissionHandler, pluginPermissionHandler,
                        schedulingPlanFactory, threadPoolExtension), planPersistence);
    }

    @Override
    protected javax.ws.rs.core.Response update(RestPlan source, IPlan target, boolean createMode) {
        if (createMode || source.getDetails() != null) {
            target.setDetails(source.getDetails());
        }
        if (createMode || source.getTitle() != null) {
            target.setTitle(source.getTitle());
        }
        // The date is an Optional rather than a nullable value, so presence is tested instead of
        // null. In create mode, orNull turns an absent date into null.
        if (createMode || source.getDate().isPresent()) {
            target.setDate(source.getDate().orNull());
        }
        if (createMode || source.getInStreamMode() != null) {
            target.setInStreamMode(source.getInStreamMode());
        }
        return null;
    }

    @POST
    public Response postPlan(@QueryParam("triggerScheduling") Boolean triggerScheduling, RestCreatePlanRequest restCreatePlan) throws Exception {
        // Scheduling is triggered unless the caller passes triggerScheduling=false; a missing
        // parameter counts as true.
        return handler.postPlan(restCreatePlan, Optional.fromNullable(triggerScheduling).or(true));
    }

    @Override
    @GET
    @Path("/{id}")
    public Response entryGet(@PathParam("id") String id, @QueryParam("planVersion") Long planVersion, @QueryParam("replanning") Boolean includeReplanningAppendix) throws Exception {
        // A missing replanning parameter is passed on as false. planVersion stays null when it is
        // not given.
        return handler.entryGet(EntityContext.from(id, planVersion), Optional.fromNullable(includeReplanningAppendix).or(false));
    }

    @GET
    public Response collectionGet(@QueryParam("replanning") Boolean includeReplanningAppendix) throws Exception {
        return handler.collectionGet(Optional.fromNullable(includeReplanningAppendix).or(false));
    }

    @Override
    protected RestPlan transform(IPlan entity, boolean includeReplanningData) {
        return new RestPlan(entity);
    }
}
