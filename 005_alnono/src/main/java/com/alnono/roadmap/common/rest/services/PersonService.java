/*
 * Serves the /persons JSON resource, with basic create, read and update inherited from
 * CommonOperationRestCommunicationLayer and shaped by the transform and update overrides. The two
 * ability endpoints follow a fixed order: look up the plan of the stage or skill, check that the
 * person exists, compare an optional expected person version, write the ability, then bump the
 * person version and the plan version. Listing intervals resolves the person's plan so the plan
 * version can travel with the list. Adding and ranking presence or absence intervals is handed to
 * SubCollectionUtils, with anonymous callbacks that bind each interval to its person and reach the
 * matching persistence.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.data.entities.people.IPerson;
import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOAbsence;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals.AOPresence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallbackAdapter;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.people.RestAbility;
import com.alnono.roadmap.common.rest.entities.people.RestAbsence;
import com.alnono.roadmap.common.rest.entities.people.RestPerson;
import com.alnono.roadmap.common.rest.entities.people.RestPresence;

import java.util.List;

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

@Path("/persons")
@Consumes(MediaType.APPLICATION_JSON)
@Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
public class PersonService extends CommonOperationRestCommunicationLayer<IPerson, RestPerson> {

	public PersonService() {
		// Registers RestPerson and IPerson as the REST and entity types the base class works with.
		super(RestPerson.class, IPerson.class);
	}

	@Override
	protected RestPerson transform(IPerson entity, boolean includeReplanningData) {
		// includeReplanningData is not consulted; every person is wrapped the same way.
		return new RestPerson(entity);
	}

	@Override
	protected void update(RestPerson source, IPerson target, boolean allowNull) {
		if (allowNull || (source.getDetails() != null)) {
			target.setDetails(source.getDetails());
		}
		if (allowNull || (source.getTitle() != null)) {
			target.setTitle(source.getTitle());
		}
	}

	@PUT
	@Path("{personId}/abilities/stage/{stageId}")
	public Response setStageAbility(@PathParam("personId") String personId, @PathParam("stageId") String stageId,
			@QueryParam("version") String expectedEntityVersion, @QueryParam("planVersion") String expectedPlanVersion,
			RestAbility ability) throws Exception {
		// The stage's plan info doubles as the existence check, so an unknown stage gives a bad
		// request. The plan version read here is later given to ResponseBuilder next to the
		// client's expected plan version.
		PlanInfo planInfoOnRequestStart = data().stages().getPlanInfo(stageId);
		if (planInfoOnRequestStart == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}
		if (!data().persons().exists(personId)) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}
		// The version check runs only when the query parameter is sent; a non-numeric value makes
		// Long.parseLong throw NumberFormatException, which leaves the method. Example: version=3
		// while the stored person version is 4 gives a conflict response and writes nothing.
		if (expectedEntityVersion != null) {
			Long expectedVersion = Long.parseLong(expectedEntityVersion);
			// equals is used because comparing two Long objects with == would compare references,
			// not values.
			if (!data().persons().getVersion(personId).equals(expectedVersion)) {
				return ResponseBuilder.conflict(RestMessaging.error("version-conflict"));
			}
		}
		data().abilities().setAbility(personId, "stage", stageId, ability.getAbilityValue());
		// Both versions are incremented only after the write succeeds, so a later request that
		// still sends the old person version fails the check above.
		Long newItemVersion = data().persons().incrementVersion(personId);
		Long planVersionOnRequestEnd = data().plans()
				.incrementPlanVersion(planInfoOnRequestStart.getId());
		ModificationResult modificationResult = new ModificationResult(newItemVersion, personId);
		// The builder gets the client's expected plan version and the version read at the start,
		// while ok carries the incremented plan version and the new person version.
		return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(
				planVersionOnRequestEnd, modificationResult);
	}

	@PUT
	@Path("{personId}/abilities/skill/{skillId}")
	public Response setSkillAbility(@PathParam("personId") String personId, @PathParam("skillId") String skillId,
			@QueryParam("version") String expectedEntityVersion, @QueryParam("planVersion") String expectedPlanVersion,
			RestAbility ability) throws Exception {
		// Mirrors setStageAbility, except that the owning plan comes from the skill and the
		// ability is stored under the "skill" kind.
		PlanInfo planInfoOnRequestStart = data().skills().getPlanInfo(skillId);
		if (planInfoOnRequestStart == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}
		if (!data().persons().exists(personId)) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}
		if (expectedEntityVersion != null) {
			Long expectedVersion = Long.parseLong(expectedEntityVersion);
			if (!data().persons().getVersion(personId).equals(expectedVersion)) {
				return ResponseBuilder.conflict(RestMessaging.error("version-conflict"));
			}
		}
		data().abilities().setAbility(personId, "skill", skillId, ability.getAbilityValue());
		Long newItemVersion = data().persons().incrementVersion(personId);
		Long planVersionOnRequestEnd = data().plans().incrementPlanVersion(planInfoOnRequestStart.getId());
		ModificationResult modificationResult = new ModificationResult(newItemVersion, personId);
		return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(
				planVersionOnRequestEnd, modificationResult);
	}

	@GET
	@Path("{id}/presences")
	public Response getAllPresenceIntervals(@PathParam("id") String personId,
			@QueryParam("planVersion") String expectedPlanVersion) throws Exception {
		//not checking entity version as it can not be checked with response list
		PlanInfo planInfo = Context.getPersistenceLayer().persons().getPlanInfo(personId);
		// The plan comes from the person through Context.getPersistenceLayer() rather than data();
		// null means no such person.
		if (planInfo == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}
		List<IPresence> intervals = data().presences().listForPerson(personId);
		// A read changes nothing, so the same plan version is passed as both the start and the end
		// version.
		return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(),
				transferList(RestPresence.class, IPresence.class, intervals));
	}

	@POST
	@Path("{id}/presences")
	public Response addPresenceIntervalToPerson(@PathParam("id") String parentEntityId,
			@QueryParam("planVersion") String expectedPlanVersion, RestPresence newInterval) throws Exception {
		// The parent person is loaded before the call and passed with the "person" field name, and
		// the callbacks give SubCollectionUtils the steps to bind, save and reload a presence.
		return SubCollectionUtils.handleAddEntityToCollection(AOPresence.class, IPerson.class, "person", data().persons()
						.get(parentEntityId), newInterval, expectedPlanVersion,
				new SubCollectionUtilsCallbackAdapter<IPerson, IPresence, RestPresence>() {
					@Override
					public void setParent(IPerson parent, IPresence entity) {
						// Sets the interval's back-reference to its person before it is persisted.
						entity.setPerson(parent);
					}

					@Override
					public IPresence persist(IPresence entity) throws Exception {
						return data().presences().persist(entity);
					}

					@Override
					public IPresence get(String id) throws Exception {
						return data().presences().get(id);
					}

				});
	}

	@PUT
	@Path("{id}/presences/rank")
	public Response rankPresences(@PathParam("id") String personId,
			@QueryParam("planVersion") String expectedPlanVersion, RestRank rank) throws Exception {
		// Ranking is delegated with the presence persistence and the "person" parent field, so
		// only this person's presences are ordered.
		return SubCollectionUtils.rankEntity(AOPresence.class, IPerson.class, personId, data().presences(), "person", rank,
				expectedPlanVersion);
	}

	@GET
	@Path("{id}/absences")
	public Response getAllAbsenceIntervals(@PathParam("id") String personId,
			@QueryParam("planVersion") String expectedPlanVersion) throws Exception {
		//not checking entity version as it can not be checked with response list
		PlanInfo planInfo = Context.getPersistenceLayer().persons().getPlanInfo(personId);
		// Same plan lookup and existence rule as for presences.
		if (planInfo == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}
		List<IAbsence> intervals = data().absences().listForPerson(personId);
		return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(planInfo.getPlanVersion(),
				transferList(RestAbsence.class, IAbsence.class, intervals));
	}

	@POST
	@Path("{id}/absences")
	public Response addAbsenceIntervalToPerson(@PathParam("id") String parentEntityId,
			@QueryParam("planVersion") String expectedPlanVersion, RestAbsence newInterval) throws Exception {
		// Same flow as adding a presence, but it builds AOAbsence entities and goes through the
		// absence persistence.
		return SubCollectionUtils.handleAddEntityToCollection(AOAbsence.class, IPerson.class, "person", data().persons()
						.get(parentEntityId), newInterval, expectedPlanVersion,
				new SubCollectionUtilsCallbackAdapter<IPerson, IAbsence, RestAbsence>() {
					@Override
					public void setParent(IPerson parent, IAbsence entity) {
						entity.setPerson(parent);
					}

					@Override
					public IAbsence persist(IAbsence entity) throws Exception {
						return data().absences().persist(entity);
					}

					@Override
					public IAbsence get(String id) throws Exception {
						return data().absences().get(id);
					}

				});
	}

	@PUT
	@Path("{id}/absences/rank")
	public Response rankAbsences(@PathParam("id") String personId,
			@QueryParam("planVersion") String expectedPlanVersion, RestRank rank) throws Exception {
		// Same as rankPresences, applied to this person's absences.
		return SubCollectionUtils.rankEntity(AOAbsence.class, IPerson.class, personId, data().absences(), "person", rank,
				expectedPlanVersion);
	}
}
