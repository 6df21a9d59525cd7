/*
 * Serves a plan's stages over REST: it lists them, adds one and reranks them. Listing checks that
 * the plan exists, reads its version and returns the converted stages. Adding and ranking hand the
 * work to SubCollectionUtils. When adding, an anonymous adapter supplies the stage-specific parent
 * link, persistence and lookup, and passes the percentage adjustment made in persist on to the
 * modification result.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonRestService;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallbackAdapter;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.skills.RestStage;
import com.alnono.roadmap.common.rest.utils.IPercentableCallback;
import com.alnono.roadmap.common.rest.utils.PercentageUtils;

import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * RESTful access to the stages stored in a plan.
 * 
 */
@Path("/plans/{id}/stages")
public class PlanStageService extends CommonRestService {

	/**
	 * The plan info is read only to confirm the plan exists and to get its stored version. The
	 * stages come from a separate listCustom query. The client's expected version and the stored
	 * version both go to ResponseBuilder along with the converted RestStage array.
	 */
	@GET
	public Response getAllStages(@PathParam("id") String planId, @QueryParam("planVersion") String expectedPlanVersion)
			throws Exception {
		// check plan
		PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
		// A missing plan is answered as a bad request, and no stage query runs.
		if (planInfo == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		// get all stages on the plan
		List<IStage> stages = Context.getPersistenceLayer().stages().listCustom(planId);

		// build response
		return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(
				planInfo.getPlanVersion(),
				transferList(RestStage.class, IStage.class, stages));
	}

	@POST
	public Response addStageToPlan(@PathParam("id") String planId,
			@QueryParam("planVersion") String expectedPlanVersion, RestStage newStage) throws Exception {
		// The plan is loaded before the call and passed in as the parent.
		return SubCollectionUtils.handleAddEntityToCollection(AOStage.class, IPlan.class, "plan", data().plans().get(
				planId), newStage, expectedPlanVersion, new SubCollectionUtilsCallbackAdapter<IPlan, IStage, RestStage>() {

			// This field is shared state on this single adapter instance: buildModificationResult
			// returns whatever persist last stored here, and the value stays null if persist has
			// not run.
			ModificationResult persistResult = null;

			@Override
			public void setParent(IPlan parent, IStage entity) {
				entity.setPlan(parent);
			}

			@Override
			public IStage persist(IStage entity) throws Exception {
				IStage stage = data().stages().persist(entity);
				// The plan is taken from the stored stage, so the percentage adjustment works on
				// the persisted entity.
				persistResult = PercentageUtils.adaptToItemAdd(stage.getPlan(), stage, IPercentableCallback.STAGE);
				return stage;
			}

			@Override
			public IStage get(String id) throws Exception {
				return data().stages().get(id);
			}

			@Override
			public ModificationResult buildModificationResult(IStage stored) throws Exception {
				return persistResult;
			}

		});
	}

	@PUT
	@Path("/rank")
	public Response rankStage(@PathParam("id") String planId,
			@QueryParam("planVersion") String expectedPlanVersion, RestRank rank) throws Exception {
		return SubCollectionUtils.rankEntity(AOStage.class, IPlan.class, planId, data().stages(), "plan", rank,
				expectedPlanVersion);
	}

}
