/*
 * Converts skill entities to RestSkill for the /skills REST resource, copies title and details on
 * update, and adds a percentage endpoint. Most operations come from BaseOperationsService.
 * Deletion and percentage setting are routed through a separate SkillServiceHandler proxy, and its
 * Impl is given the stage persistence as well as the skill persistence.
 */
package com.alnono.roadmap.common.rest.services.skills;

import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSkillPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.common.RestPercentage;
import com.alnono.roadmap.common.rest.entities.skills.RestSkill;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;

import javax.ws.rs.DELETE;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/skills")
public class SkillService extends BaseOperationsService<ISkill, RestSkill> {

    private final SkillServiceHandler handler;

    @Autowired
    public SkillService(SecuredInvocationHandlerFactory handlerFactory,
                        PortfolioStagePersistence stagePersistence,
                        PortfolioSkillPersistence skillPersistence) {
        super(RestSkill.class, skillPersistence, handlerFactory);
        this.handler = handlerFactory.createProxy(SkillServiceHandler.class, new SkillServiceHandler.Impl(
                skillPersistence, stagePersistence), skillPersistence);
    }

    @Override
    protected RestSkill transform(ISkill entity, boolean includeReplanningData) {
        return new RestSkill(entity);
    }

    /**
     * With allowNull true both text fields are copied even when null, which clears them; with
     * allowNull false only fields the client sent are copied. Returns null in every case.
     */
    @Override
    protected Response update(RestSkill source, ISkill target, boolean allowNull) {
        if (allowNull || source.getTitle() != null) {
            target.setTitle(source.getTitle());
        }
        if (allowNull || source.getDetails() != null) {
            target.setDetails(source.getDetails());
        }
        return null;
    }

    /**
     * Overrides the inherited delete so it goes through the handler proxy. The entity version and
     * the expected plan version from the query string are both put into the EntityContext, and
     * either may be absent, arriving as null.
     */
    @Override
    @DELETE
    @Path("{id}")
    public Response entryDelete(@PathParam("id") String id, @QueryParam("version") Long version,
                                @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
        return handler.entryDelete(EntityContext.from(id, version, expectedPlanVersion));
    }

    /**
     * Only the numeric value of the body is forwarded. The context carries the skill id and the
     * expected plan version, but no entity version.
     */
    @PUT
    @Path("{id}/percentage")
    public Response setPercentage(@PathParam("id") String id, @QueryParam("planVersion") Long expectedPlanVersion,
                                  RestPercentage value) throws Exception {
        return handler.setPercentage(EntityContext.from(id, expectedPlanVersion), value.getValue());
    }
}
