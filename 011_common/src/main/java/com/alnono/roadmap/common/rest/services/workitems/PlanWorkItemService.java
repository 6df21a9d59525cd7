/*
 * REST resource at /plans/{id}/workitems for reading a plan's work items and for adding and
 * ranking them. Each endpoint packs the path id and the planVersion query value into an
 * EntityContext. Absent Boolean query flags become false through Guava Optional, and the call is
 * forwarded to a PlanWorkItemServiceHandler. The constructor builds that handler's implementation
 * from the plan, work item, estimate, extension link, release, team and stage persistence and the
 * scheduling component. It wraps the implementation in a proxy from the handler factory, keyed
 * with the plan persistence. The reads are fetch by ids, epic and initiative stubs, filtered and
 * all; the writes are add and rank.
 */
package com.alnono.roadmap.common.rest.services.workitems;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioExtensionLinkPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioReleasePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioTeamPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.scheduling.Scheduling;
import com.alnono.roadmap.common.rest.entities.common.RestIdList;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.filter.RestWorkItemFilter;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Consumes("application/json")
@Produces({"application/json", "application/xml"})
@Path("/plans/{id}/workitems")
@Component
public class PlanWorkItemService {

    // Every endpoint calls through this proxy instead of using persistence directly.
    private final PlanWorkItemServiceHandler handler;

    @Autowired
    public PlanWorkItemService(
            SecuredInvocationHandlerFactory handlerFactory,
            ActiveObjectsUtilities activeObjectsUtilities,
            PortfolioPlanPersistence planPersistence,
            PortfolioWorkItemPersistence workItemPersistence,
            PortfolioEstimatePersistence estimatePersistence,
            PortfolioStagePersistence stagePersistence,
            PortfolioTeamPersistence teamPersistence,
            PortfolioExtensionLinkPersistence extensionLinkPersistence,
            PortfolioReleasePersistence releasePersistence,
            Scheduling scheduling) {
        // The constructor's stage and team parameters are handed over in team, stage order,
        // matching the Impl's parameter order.
        handler = handlerFactory.createProxy(
                PlanWorkItemServiceHandler.class,
                new PlanWorkItemServiceHandler.Impl(
                        activeObjectsUtilities,
                        planPersistence,
                        workItemPersistence,
                        estimatePersistence,
                        extensionLinkPersistence,
                        releasePersistence,
                        teamPersistence,
                        stagePersistence,
                        scheduling),
                planPersistence);
    }

    @POST
    @Path("/get")
    public Response getSpecificWorkItemsWithPost(
            @PathParam("id") String id,
            @QueryParam("planVersion") Long expectedPlanVersion,
            @QueryParam("replanning") Boolean includeReplanningData,
            RestIdList workItemIds) throws Exception {
        // POST is used for a read so the id list can travel in the body; replanning data is left
        // out unless requested.
        return handler.getSpecificWorkItemsWithPost(
                EntityContext.from(id, expectedPlanVersion),
                Optional.fromNullable(includeReplanningData).or(false),
                workItemIds);
    }

    @POST
    @Path("/getEpicStubs")
    public Response getEpicStubs(
            @PathParam("id") String id,
            @QueryParam("planVersion") Long expectedPlanVersion,
            @QueryParam("includeDone") Boolean includeDone) throws Exception {
        // The plan's epics in short form; a missing "includeDone" leaves done epics out.
        return handler.getStubsWithType(EntityContext.from(id, expectedPlanVersion), WorkItems.Types.EPIC, Optional.fromNullable(includeDone).or(false));
    }

    @POST
    @Path("/getInitiativeStubs")
    public Response getInitiativeStubs(
            @PathParam("id") String id,
            @QueryParam("planVersion") Long expectedPlanVersion,
            @QueryParam("includeDone") Boolean includeDone) throws Exception {
        // Same handler call as the epic stubs, with the initiative type; a missing "includeDone"
        // also becomes false.
        return handler.getStubsWithType(EntityContext.from(id, expectedPlanVersion), WorkItems.Types.INITIATIVE, Optional.fromNullable(includeDone).or(false));
    }

    @POST
    @Path("/filter")
    public Response getFiltered(
            @PathParam("id") String id,
            @QueryParam("planVersion") Long expectedPlanVersion,
            @QueryParam("replanning") Boolean includeReplanningData,
            @QueryParam("nativeOrder") Boolean useNativeOrder,
            RestWorkItemFilter filter) throws Exception {
        // Both replanning data and native order are off unless the query sets them; the filter
        // comes from the body.
        return handler.getFiltered(
                EntityContext.from(id, expectedPlanVersion),
                Optional.fromNullable(includeReplanningData).or(false),
                Optional.fromNullable(useNativeOrder).or(false),
                filter);
    }

    @GET
    public Response getAll(
            @PathParam("id") String id,
            @QueryParam("planVersion") Long expectedPlanVersion,
            @QueryParam("replanning") Boolean includeReplanningData,
            @QueryParam("nativeOrder") Boolean useNativeOrder) throws Exception {
        // A GET without a body takes the same two flags as the filter endpoint, with the same
        // false defaults.
        return handler.getAll(
                EntityContext.from(id, expectedPlanVersion),
                Optional.fromNullable(includeReplanningData).or(false),
                Optional.fromNullable(useNativeOrder).or(false));
    }

    @POST
    public Response addToPlan(
            @PathParam("id") String id,
            @QueryParam("planVersion") Long expectedPlanVersion,
            RestWorkItem newWorkItem) throws Exception {
        // The new item comes from the JSON body; which plan it lands in is decided by the path id
        // in the context.
        return handler.addToPlan(EntityContext.from(id, expectedPlanVersion), newWorkItem);
    }

    @PUT
    @Path("/rank")
    public Response rank(
            @PathParam("id") String id, @QueryParam("planVersion") Long expectedPlanVersion,
            RestRank restRankData) throws Exception {
        // Rank data comes from the body; the plan version check rides on the same EntityContext as
        // the other endpoints.
        return handler.rank(EntityContext.from(id, expectedPlanVersion), restRankData);
    }
}
