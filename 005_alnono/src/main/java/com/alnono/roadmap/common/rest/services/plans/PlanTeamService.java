/*
 * Serves a plan's teams over REST: it lists them, adds one and reranks them. Listing checks the
 * plan, reads its version and returns the converted teams. Adding goes through SubCollectionUtils
 * with an adapter that links the team to its plan. When the plan was built from the Kanban
 * template and the team has no planning mode yet, the adapter also sets the mode to Kanban.
 * Ranking is handed off entirely.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.people.ITeam;
import com.alnono.roadmap.common.data.entities.people.PlanningMode;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.generator.template.PlanTemplate;
import com.alnono.roadmap.common.data.persistence.PersistenceException;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOTeam;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonRestService;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallbackAdapter;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.people.RestTeam;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * RESTful access to the teams stored in a plan.
 * 
 */
@Path("/plans/{id}/teams")
public class PlanTeamService extends CommonRestService {

	/**
	 * A missing plan returns bad request before the team query runs. Otherwise the stored version
	 * and the expected version go to ResponseBuilder.
	 */
	@GET
	public Response getAllTeams(@PathParam("id") String planId, @QueryParam("planVersion") String expectedPlanVersion)
			throws Exception {
		// check plan
		PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
		if (planInfo == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		// get all teams on the plan
		List<ITeam> teams = Context.getPersistenceLayer().teams().listCustom(planId);

		// build response
		return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(
				planInfo.getPlanVersion(),
				transferList(RestTeam.class, ITeam.class, teams));
	}

	@POST
	public Response addTeamToPlan(@PathParam("id") String planId,
			@QueryParam("planVersion") String expectedPlanVersion, RestTeam newTeam) throws Exception {
		// This adapter does not override buildModificationResult, so the response uses whatever
		// SubCollectionUtilsCallbackAdapter provides by default.
		return SubCollectionUtils.handleAddEntityToCollection(AOTeam.class, IPlan.class, "plan", data().plans().get(
				planId), newTeam, expectedPlanVersion, new SubCollectionUtilsCallbackAdapter<IPlan, ITeam, RestTeam>() {
			@Override
			public void setParent(IPlan parent, ITeam entity) {
				// An explicit planning mode from the client is kept. Only a null mode on a
				// Kanban-template plan is set to Kanban. The template check compares the
				// configuration's template string with PlanTemplate.KANBAN.toString().
				if (entity.getPlanningMode() == null
						&& PlanTemplate.KANBAN.toString().equals(parent.getPlanConfiguration().getTemplateType()) ) {
					entity.setPlanningMode(PlanningMode.Kanban);
				}
				// The plan is attached after the mode check. The check reads only the parent's
				// configuration, so this order changes nothing in the check.
				entity.setPlan(parent);
			}

			@Override
			public ITeam persist(ITeam entity) throws PersistenceException {
				return data().teams().persist(entity);
			}

			@Override
			public ITeam get(String id) throws Exception {
				return data().teams().get(id);
			}
		});
	}

	@PUT
	@Path("/rank")
	public Response rankTeam(@PathParam("id") String planId,
			@QueryParam("planVersion") String expectedPlanVersion, RestRank rank) throws Exception {
		return SubCollectionUtils.rankEntity(AOTeam.class, IPlan.class, planId, data().teams(), "plan", rank,
				expectedPlanVersion);
	}

}
