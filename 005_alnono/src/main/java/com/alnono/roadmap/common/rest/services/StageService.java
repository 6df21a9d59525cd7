package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallbackAdapter;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestPercentage;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.skills.RestSkill;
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

@Path("/stages")
public class StageService extends CommonOperationRestCommunicationLayer<IStage, RestStage> {

	public StageService() {
		super(RestStage.class, IStage.class);
	}

	@Override
	protected RestStage transform(IStage entity, boolean includeReplanningData) {
		return new RestStage(entity);
	}

	@Override
	protected void update(RestStage source, IStage target, boolean allowNull) {
		// This is a partial update. Unless allowNull is set, a null title, details or color leaves
		// the stored value unchanged.
		if (allowNull || source.getDetails() != null) {
			target.setDetails(source.getDetails());
		}
		if (allowNull || source.getTitle() != null) {
			target.setTitle(source.getTitle());
		}
		if (allowNull || source.getColor() != null) {
			target.setColor(source.getColor());
		}
	}

	@Override
	protected boolean deleteInternal(String id, IStage entity) throws Exception {
		// The plan id is read before the delete so the plan can be loaded again afterwards. A
		// stage with no plan skips rebalancing.
		String planId = null;
		if (entity != null && entity.getPlan() != null) {
			planId = entity.getPlan().getId();
		}

		boolean retVal = super.deleteInternal(id, entity);

		// rebalance the percentages of the stages left in the former plan
		if (planId != null) {
			// The plan is fetched after the delete, so only the remaining stages are rebalanced.
			PercentageUtils.adaptToItemRemoval(data().plans().get(planId), IPercentableCallback.STAGE);
		}

		return retVal;
	}

	@PUT
	@Path("{id}/percentage")
	public Response setPercentage(@PathParam("id") String id, RestPercentage value,
			@QueryParam("planVersion") String expectedPlanVersion) throws Exception {

		// The plan info comes from before the change. Its version is checked against
		// expectedPlanVersion, and the reply carries the version after the increment.
		PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().stages().getPlanInfo(id);
		IStage stage = data().stages().get(id);
		if (stage == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}
		// A missing stage and missing plan info both answer 400 with entity-not-found.
		if (planInfoOnRequestStart == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		ModificationResult retVal = PercentageUtils.setPercentage(stage, value.getValue(),
				IPercentableCallback.STAGE);

		Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans()
				.incrementPlanVersion(planInfoOnRequestStart.getId());

		return new ResponseBuilder(expectedPlanVersion,
				planInfoOnRequestStart.getPlanVersion()).ok(planVersionOnRequestEnd, retVal);
	}

	@GET
	@Path("{id}/skills")
	public Response getAllSkills(@PathParam("id") String stageId,
			@QueryParam("planVersion") String expectedPlanVersion) throws Exception {

		// An unknown stage gives 400. A stage with no skills gives an empty list.
		PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().stages().getPlanInfo(stageId);
		if (planInfoOnRequestStart == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		List<ISkill> skills = data().skills().listCustom(stageId);
		return new ResponseBuilder(expectedPlanVersion,
				planInfoOnRequestStart.getPlanVersion()).ok(planInfoOnRequestStart.getPlanVersion(),
						transferList(RestSkill.class, ISkill.class, skills));
	}

	@POST
	@Path("{id}/skills")
	public Response addSkillToStage(@PathParam("id") String stageId,
			@QueryParam("planVersion") String expectedPlanVersion,
			RestSkill newSkill) throws Exception {

		Response retVal = SubCollectionUtils.handleAddEntityToCollection(AOSkill.class, IStage.class,
				"stage",
				data().stages().get(stageId),
				newSkill,
				expectedPlanVersion,
				new SubCollectionUtilsCallbackAdapter<IStage, ISkill, RestSkill>() {

					// This holds the result from persist so buildModificationResult can return it.
					// It stays null if persist is never called.
					ModificationResult persistResult = null;

					@Override
					public void setParent(IStage parent, ISkill entity) {
						entity.setStage(parent);
					}

					@Override
					public ISkill persist(ISkill entity) throws Exception {
						ISkill skill = data().skills().persist(entity);
						// Adding a skill rebalances the percentages of all skills in its stage.
						// The outcome of that rebalance is what the response reports.
						persistResult = PercentageUtils.adaptToItemAdd(skill.getStage(), skill,
								IPercentableCallback.SKILL);
						// This runs after the rebalance. Every stage ability of the skill's stage
						// is deleted each time a skill is added.
						data().stages().deleteAllStageAbilities(skill.getStage().getId());
						return skill;
					}

					@Override
					public ISkill get(String id) throws Exception {
						return data().skills().get(id);
					}

					@Override
					public ModificationResult buildModificationResult(ISkill stored) throws Exception {
						return persistResult;
					}

				});

		return retVal;
	}

	@PUT
	@Path("{id}/skills/rank")
	public Response rankSkill(@PathParam("id") String stageId,
			@QueryParam("planVersion") String expectedPlanVersion, RestRank rank)
			throws Exception {
		// Ranking applies only among skills joined to this stage through the "stage" field.
		return SubCollectionUtils.rankEntity(AOSkill.class, IStage.class, stageId, data().skills(), "stage", rank,
				expectedPlanVersion);
	}
}
