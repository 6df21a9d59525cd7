/*
 * REST resource at /themes that maps theme entities to RestTheme, copies request fields onto
 * stored themes, and sends delete and percentage requests to a proxied handler. The constructor
 * gives the theme persistence to the base class for its shared operations. It also wraps a
 * ThemeServiceHandler.Impl, built from the theme and plan persistence, in a proxy from the handler
 * factory. Deletion and percentage changes go only through that proxy, never straight to
 * persistence.
 */
package com.alnono.roadmap.common.rest.services.themes;

import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioThemePersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.common.RestPercentage;
import com.alnono.roadmap.common.rest.entities.themes.RestTheme;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;

import javax.ws.rs.DELETE;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/themes")
@Component
public class ThemeService extends BaseOperationsService<ITheme, RestTheme> {

    /**
     * Proxy around ThemeServiceHandler.Impl; the theme persistence is passed to the factory
     * together with the implementation.
     */
    private final ThemeServiceHandler handler;

    @Autowired
    public ThemeService(
            SecuredInvocationHandlerFactory handlerFactory,
            PortfolioPlanPersistence planPersistence,
            PortfolioThemePersistence themePersistence) {
        super(RestTheme.class, themePersistence, handlerFactory);
        handler = handlerFactory.createProxy(
                ThemeServiceHandler.class,
                new ThemeServiceHandler.Impl(themePersistence, planPersistence),
                themePersistence);
    }

    @Override
    protected RestTheme transform(ITheme source, boolean includeReplanning) {
        // includeReplanning is ignored here; the RestTheme is built from the entity alone.
        return new RestTheme(source);
    }

    @Override
    protected Response update(RestTheme source, ITheme target, boolean propagateNullChanges) {
        // With propagateNullChanges false, a null request field leaves the stored value unchanged;
        // with true, nulls are copied over and clear the field. Example: title "X", details null,
        // color null and false changes only the title.
        if (propagateNullChanges || source.getDetails() != null) {
            target.setDetails(source.getDetails());
        }

        if (propagateNullChanges || source.getTitle() != null) {
            target.setTitle(source.getTitle());
        }

        if (propagateNullChanges || source.getColor() != null) {
            target.setColor(source.getColor());
        }

        return null;
    }

    /**
     * The id, entity version and expected plan version are bundled into one EntityContext for the
     * handler.
     */
    @Override
    @DELETE
    @Path("/{id}")
    public Response entryDelete(
            @PathParam("id") String id,
            @QueryParam("version") Long version,
            @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
        return handler.entryDelete(EntityContext.from(id, version, expectedPlanVersion));
    }

    @PUT
    @Path("{id}/percentage")
    public Response setPercentage(@PathParam("id") String id, RestPercentage percentage,
                                  @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
        // Unlike delete, this context carries only the id and plan version, not an entity version;
        // only the numeric value of the body reaches the handler.
        return handler.setPercentage(EntityContext.from(id, expectedPlanVersion), percentage.getValue());
    }
}
