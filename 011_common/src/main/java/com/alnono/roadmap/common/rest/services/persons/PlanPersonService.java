/*
 * Serves the persons of one plan under /plans/{id}/persons, listing them and adding new ones. Both
 * endpoints wrap the plan id and the optional planVersion query value in an EntityContext. They
 * then call a PlanPersonServiceHandler proxy that is built once in the constructor.
 */
package com.alnono.roadmap.common.rest.services.persons;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.people.RestPerson;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/plans/{id}/persons")
@Component
public class PlanPersonService {

    private final PlanPersonServiceHandler handler;

    @Autowired
    public PlanPersonService(SecuredInvocationHandlerFactory handlerFactory,
                             ActiveObjectsUtilities activeObjectsUtilities,
                             PortfolioPlanPersistence planPersistence,
                             PortfolioPersonPersistence personPersistence,
                             PortfolioWorkItemPersistence workItemPersistence) {
        // Unlike in PersonService, the proxy here is given the plan persistence, which fits the
        // plan id carried in the path. The Impl receives the ActiveObjects utilities, the person
        // persistence and the work item persistence.
        handler = handlerFactory.createProxy(
                PlanPersonServiceHandler.class,
                new PlanPersonServiceHandler.Impl(activeObjectsUtilities, personPersistence, workItemPersistence),
                planPersistence);

    }

    @SuppressWarnings("unused")
    @GET
    public Response getAllPersons(@PathParam("id") final String planId,
                                  @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
        // An absent planVersion reaches EntityContext as null, so the context then carries no
        // expected plan version.
        return handler.getAllPersons(EntityContext.from(planId, expectedPlanVersion));
    }

    @POST
    public Response addPersonToPlan(@PathParam("id") String planId,
                                    @QueryParam("planVersion") Long expectedPlanVersion,
                                    RestPerson newPerson) throws Exception {
        // The RestPerson body goes to the handler as received, along with the plan context, and
        // the handler's Response is returned directly.
        return handler.addPersonToPlan(EntityContext.from(planId, expectedPlanVersion), newPerson);
    }

}
