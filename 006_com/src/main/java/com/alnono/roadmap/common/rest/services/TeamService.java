/*
 * Exposes teams under /teams through the shared CRUD layer, which this class supplies with the
 * conversion from ITeam to RestTeam and the field-by-field update applied when a RestTeam is
 * written onto a stored team. It also handles extension links on a team and a sub-collection of
 * resources, which tie a person to the team. For resources it lists them, adds them with both team
 * and person set, and ranks them. Most of this work is handed to ExtendableServiceUtils and
 * SubCollectionUtils, with the client's expected plan version passed along.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallbackAdapter;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.extensions.RestExtensionLinkRequest;
import com.alnono.roadmap.common.rest.entities.people.RestResource;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;
import com.alnono.roadmap.common.rest.utils.ExtendableServiceUtils;

import java.util.List;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/teams")
public class TeamService extends CommonOperationRestCommunicationLayer<ITeam, RestTeam> {

    public TeamService() {
        super(RestTeam.class, ITeam.class);
    }

    @Override
    protected RestTeam transform(ITeam entity, boolean includeReplanningData) {
        // The includeReplanningData flag is ignored, so the RestTeam is built from the entity
        // alone.
        return new RestTeam(entity);
    }

    @Override
    protected Response update(RestTeam source, ITeam target, boolean allowNull) {
        // When allowNull is true, every field is copied, nulls included, so a field missing from
        // the request is cleared. When it is false, only non-null source fields overwrite the
        // target.
        if (allowNull || source.getDetails() != null) {
            target.setDetails(source.getDetails());
        }

        if (allowNull || source.getTitle() != null) {
            target.setTitle(source.getTitle());
        }

        if (allowNull || source.getPlanningMode() != null) {
            // Kanban is refused when the plan counts in story points. Details and title above have
            // already been written to the target by this point, but the planning mode and sprint
            // length are left as they were.
            if (PlanningUnit.STORY_POINTS.unit().equals(target.getPlan().getPlanConfiguration().getPlanningUnit())
                    && PlanningMode.Kanban.equals(source.getPlanningMode())) {
                // Returning a Response here ends the update early, so weeksPerSprint below is not
                // applied.
                return ResponseBuilder.badRequest(RestMessaging.warning("kanban-not-allowed"));
            }

            target.setPlanningMode(source.getPlanningMode());
        }

        if (allowNull || source.getWeeksPerSprint() != null) {
            Integer weeksPerSprint = source.getWeeksPerSprint();

            // Handle "-1" as null value
            if (weeksPerSprint != null && weeksPerSprint == -1) {
                weeksPerSprint = null;
            }

            target.setWeeksPerSprint(weeksPerSprint);
        }

        // Null is returned when no check failed, unlike the bad-request response returned for
        // Kanban above.
        return null;
    }

    @POST
    @Path("{id}/links")
    public Response addExtensionLink(@PathParam("id") String id,
                                     @QueryParam("planVersion") String expectedPlanVersion,
                                     @QueryParam("version") String version, RestExtensionLinkRequest link)
            throws Exception
    {
        // The expected plan version and the entity version from the query are handed on as given,
        // together with the persistence layer.
        return ExtendableServiceUtils.addLinkTo(expectedPlanVersion, version, id, link, persistence());
    }

    @DELETE
    @Path("{id}/links")
    public Response removeExtensionLink(@PathParam("id") String id,
                                        @QueryParam("planVersion") String expectedPlanVersion,
                                        @QueryParam("version") String version, @QueryParam("key") String key,
                                        @QueryParam("value") String value) throws Exception
    {
        // The key and value query parameters are wrapped in the same request type that
        // addExtensionLink reads from its body.
        return ExtendableServiceUtils.removeLinkFrom(expectedPlanVersion, version, id,
                new RestExtensionLinkRequest(key, value), persistence());
    }

    // -------------
    // RESOURCE PART
    // -------------

    @GET
    @Path("{id}/resources")
    public Response getAllResources(@PathParam("id") String teamId,
                                      @QueryParam("planVersion") String expectedPlanVersion)
            throws Exception
    {
        // A null plan info means the team id is unknown. Otherwise it supplies the current plan
        // version for the response.
        PlanInfo planInfo = Context.getPersistenceLayer().teams().getPlanInfo(teamId);
        if (planInfo == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        List<IResource> resources = data().resources().listForTeam(teamId);

        // ResponseBuilder receives both the client's expected plan version and the actual one, and
        // the actual version is also sent back with the converted resource list.
        return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion())
                .ok(planInfo.getPlanVersion(), transferList(RestResource.class, IResource.class, resources));
    }

    @POST
    @Path("{id}/resources")
    public Response addResourceToTeam(@PathParam("id") String teamId,
                               @QueryParam("planVersion") String expectedPlanVersion,
                               RestResource newResource)
            throws Exception
    {
        // The person is looked up before the callback is built so the anonymous class can capture
        // it as a final local. Whatever get returns, null included, is later passed to setPerson
        // unchecked.
        final IPerson parentPerson = data().persons().get(newResource.getPersonIdentifier());
        // The team is loaded by id and passed as the parent, with "team" as the relation name and
        // callbacks to wire up, persist and reload the new resource.
        return SubCollectionUtils.handleAddEntityToCollection(AOResource.class, ITeam.class, "team",
                                                                data().teams().get(teamId), newResource,
                                                                expectedPlanVersion,
                new SubCollectionUtilsCallbackAdapter<ITeam, IResource, RestResource>()
                {

                    @Override
                    public void setParent(ITeam parent, IResource entity) {
                        // The new resource is linked to both its team and its person.
                        entity.setTeam(parent);
                        entity.setPerson(parentPerson);
                    }

                    @Override
                    public IResource persist(IResource entity) throws PersistenceException {
                        return data().resources().persist(entity);
                    }

                    @Override
                    public IResource get(String id) throws Exception {
                        return data().resources().get(id);
                    }
                });
    }

    @PUT
    @Path("{id}/resources/rank")
    public Response rankResource(@PathParam("id") String teamId,
                                  @QueryParam("planVersion") String expectedPlanVersion,
                                  RestRank rank)
        throws Exception
    {
        // Ranking runs generically over the resources persistence, scoped to the team through the
        // "team" relation.
        return  SubCollectionUtils.rankEntity(AOResource.class, ITeam.class, teamId, data().resources(), "team", rank,
                                                expectedPlanVersion);
    }

}
