/*
 * Exposes a PUT at /workitems/{id}/theme that assigns a theme to a work item. The path id and the
 * version query parameters become an EntityContext, and the theme id is passed alongside it to a
 * WorkItemThemeServiceHandler proxy. The factory creates that proxy once in the constructor around
 * an Impl holding the executor and the work item and theme persistence.
 */
package com.alnono.roadmap.common.rest.services.workitems.theme;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioThemePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.services.common.OperationExecutor;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/workitems/{id}/theme")
@Component
public class WorkItemThemeService {

    @Autowired
    public WorkItemThemeService(OperationExecutor operationExecutor,
                                SecuredInvocationHandlerFactory handlerFactory,
                                PortfolioWorkItemPersistence workItemPersistence,
                                PortfolioThemePersistence themePersistence) {
        // The proxy is built at construction time, so requests reach the Impl only through the
        // factory's wrapper. The work item persistence is given both to the Impl and to the
        // factory.
        this.handler = handlerFactory.createProxy(WorkItemThemeServiceHandler.class,
                new WorkItemThemeServiceHandler.Impl(operationExecutor, workItemPersistence, themePersistence),
                workItemPersistence);
    }

    private final WorkItemThemeServiceHandler handler;

    @PUT
    public Response setAssignment(@PathParam("id") String workItemId,
                                  @QueryParam("planVersion") Long expectedPlanVersion,
                                  @QueryParam("version") Long expectedEntityVersion,
                                  @QueryParam("themeId") String themeId) throws Exception {
        // themeId comes from the query string rather than a body, so it is null when omitted. The
        // argument order to from is id, entity version, then plan version.
        return handler.setTheme(EntityContext.from(workItemId, expectedEntityVersion, expectedPlanVersion), themeId);
    }
}
