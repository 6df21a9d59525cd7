/*
 * Serves JSON requests under /persons for single person entities and answers in JSON or XML.
 * Generic entity operations come from BaseOperationsService, which this class supplies with the
 * RestPerson type, the person persistence and the handler factory, plus the transform and update
 * hooks. The ability, presence and absence endpoints each wrap the path id and the optional
 * version query values in an EntityContext. They then delegate to a PersonServiceHandler proxy,
 * built once in the constructor around an Impl that holds the ability, interval and work item
 * persistences.
 */
package com.alnono.roadmap.common.rest.services.persons;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbilityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbsenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPersonPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPresenceIntervalPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.people.RestAbility;
import com.alnono.roadmap.common.rest.entities.people.RestAbsence;
import com.alnono.roadmap.common.rest.entities.people.RestPerson;
import com.alnono.roadmap.common.rest.entities.people.RestPresence;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/persons")
@Consumes(MediaType.APPLICATION_JSON)
@Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
@Component
public class PersonService extends BaseOperationsService<IPerson, RestPerson> {

    // Proxy built by the SecuredInvocationHandlerFactory; every sub-resource endpoint below calls
    // through it, never the Impl directly.
    private final PersonServiceHandler handler;

    @Autowired
    public PersonService(SecuredInvocationHandlerFactory handlerFactory,
                         ActiveObjectsUtilities activeObjectsUtilities,
                         PortfolioPersonPersistence personPersistence,
                         PortfolioWorkItemPersistence workItemPersistence,
                         PortfolioAbilityPersistence abilityPersistence,
                         PortfolioAbsenceIntervalPersistence absenceIntervalPersistence,
                         PortfolioPresenceIntervalPersistence presenceIntervalPersistence) {
        super(RestPerson.class, personPersistence, handlerFactory);
        // The proxy is created around the Impl together with the person persistence, while the
        // Impl itself receives the other persistences and the ActiveObjects utilities.
        handler = handlerFactory.createProxy(
                PersonServiceHandler.class,
                new PersonServiceHandler.Impl(activeObjectsUtilities, abilityPersistence, absenceIntervalPersistence, presenceIntervalPersistence, workItemPersistence),
                personPersistence);
    }

    @Override
    protected RestPerson transform(IPerson entity, boolean includeReplanningData) {
        return new RestPerson(entity);
    }

    @Override
    protected Response update(final RestPerson source, final IPerson target, final boolean allowNull) {
        if (allowNull || source.getDetails() != null) {
            target.setDetails(source.getDetails());
        }
        if (allowNull || source.getTitle() != null) {
            target.setTitle(source.getTitle());
        }
        return null;
    }

    @SuppressWarnings("unused")
    @PUT
    @Path("{personId}/abilities/stage/{stageId}")
    public Response setStageAbility(@PathParam("personId") final String personId,
                                    @PathParam("stageId") final String stageId,
                                    @QueryParam("version") Long expectedEntityVersion,
                                    @QueryParam("planVersion") Long expectedPlanVersion,
                                    final RestAbility ability) throws Exception {
        // The ability endpoints pass both the entity version and the plan version to
        // EntityContext; a query value that is absent arrives as null. The body must be present,
        // since its ability value is read here.
        return handler.setStageAbility(EntityContext.from(personId, expectedEntityVersion, expectedPlanVersion), stageId, ability.getAbilityValue());
    }

    @SuppressWarnings("unused")
    @PUT
    @Path("{personId}/abilities/skill/{skillId}")
    public Response setSkillAbility(@PathParam("personId") final String personId,
                                    @PathParam("skillId") final String skillId,
                                    @QueryParam("version") Long expectedEntityVersion,
                                    @QueryParam("planVersion") Long expectedPlanVersion,
                                    final RestAbility ability) throws Exception {
        // Works the same as the stage endpoint, but the id in the path names a skill.
        return handler.setSkillAbility(EntityContext.from(personId, expectedEntityVersion, expectedPlanVersion), skillId, ability.getAbilityValue());
    }

    @GET
    @Path("{id}/presences")
    public Response getAllPresenceIntervals(@PathParam("id") String personId,
                                            @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {

        // The interval endpoints build the context from the person id and the plan version only,
        // with no entity version.
        return handler.getAllPresences(EntityContext.from(personId, expectedPlanVersion));
    }

    @POST
    @Path("{id}/presences")
    public Response addPresenceIntervalToPerson(@PathParam("id") final String personId,
                                                @QueryParam("planVersion") Long expectedPlanVersion,
                                                final RestPresence newInterval) throws Exception {

        // The new presence interval is passed to the handler as received, and the handler's
        // Response is returned directly.
        return handler.addPresenceToPerson(EntityContext.from(personId, expectedPlanVersion), newInterval);
    }

    @PUT
    @Path("{id}/presences/rank")
    public Response rankPresences(@PathParam("id") String personId,
                                  @QueryParam("planVersion") Long expectedPlanVersion,
                                  final RestRank rank) throws Exception {

        // A PUT on the rank sub-path forwards the RestRank body, with the person context, to the
        // handler's presence ranking.
        return handler.rankPresence(EntityContext.from(personId, expectedPlanVersion), rank);
    }


    @GET
    @Path("{id}/absences")
    public Response getAllAbsenceIntervals(@PathParam("id") String personId,
                                           @QueryParam("planVersion") Long expectedPlanVersion) throws Exception {

        // The absence endpoints mirror the presence ones, with the same path shapes and a context
        // built from the plan version only.
        return handler.getAllAbsences(EntityContext.from(personId, expectedPlanVersion));
    }

    @POST
    @Path("{id}/absences")
    public Response addAbsenceIntervalToPerson(@PathParam("id") final String personId,
                                               @QueryParam("planVersion") Long expectedPlanVersion,
                                               final RestAbsence newInterval) throws Exception {

        return handler.addAbsenceToPerson(EntityContext.from(personId, expectedPlanVersion), newInterval);
    }

    @PUT
    @Path("{id}/absences/rank")
    public Response rankAbsences(@PathParam("id") String personId,
                                 @QueryParam("planVersion") Long expectedPlanVersion,
                                 final RestRank rank) throws Exception {

        return handler.rankAbsences(EntityContext.from(personId, expectedPlanVersion), rank);
    }

}
