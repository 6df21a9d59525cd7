/*
 * Lists the users of one plan through a POST on /plans/{id}/users whose body is a
 * RestDescribableFilter. The endpoint only builds an EntityContext from the plan id and passes it,
 * with the filter, to a handler proxy created once at construction.
 */
package com.alnono.roadmap.common.rest.services.persons;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.extensions.usermanagement.UserManagementExtension;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.common.RestDescribableFilter;

import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/plans/{id}/users")
@Component
public class PlanUserService {

    private final PlanUserServiceHandler handler;

    @Autowired
    public PlanUserService(SecuredInvocationHandlerFactory handlerFactory,
                           PortfolioPlanPersistence planPersistence,
                           PortfolioPersonPersistence personPersistence,
                           UserManagementExtension userManagementExtension ) {
        // The Impl receives the person persistence and the user management extension. The plan
        // persistence goes to the factory alongside the Impl instead of into it.
        handler = handlerFactory.createProxy(PlanUserServiceHandler.class,
                new PlanUserServiceHandler.Impl(personPersistence, userManagementExtension), planPersistence);
    }

    @POST
    public javax.ws.rs.core.Response listAllUsersWithPost(@PathParam("id") String plan, RestDescribableFilter filter) throws Exception {
        // No planVersion is read on this endpoint, so the context is built from the id alone.
        return handler.listAllUsersWithPost(EntityContext.from(plan), filter);
    }

}
