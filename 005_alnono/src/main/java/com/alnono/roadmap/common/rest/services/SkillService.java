/*
 * Serves skills under "/skills" on top of the common REST operation layer, mapping ISkill to
 * RestSkill and copying the title and details on update. Deleting a skill rebalances the
 * percentages of the skills left in its stage. Setting a skill's percentage goes through
 * PercentageUtils and then increments the owning plan's version, which is reported back to the
 * client.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestPercentage;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.skills.RestSkill;
import com.alnono.roadmap.common.rest.utils.IPercentableCallback;
import com.alnono.roadmap.common.rest.utils.PercentageUtils;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/skills")
public class SkillService extends CommonOperationRestCommunicationLayer<ISkill, RestSkill> {

	public SkillService() {
		super(RestSkill.class, ISkill.class);
	}

	@Override
	protected RestSkill transform(ISkill entity, boolean includeReplanningData) {
		return new RestSkill(entity);
	}

	@Override
	protected void update(RestSkill source, ISkill target, boolean allowNull) {
		// With allowNull false, a null title or details field in the request keeps the stored
		// value. With allowNull true, the request's value is copied even when it is null.
		if (allowNull || source.getTitle() != null) {
			target.setTitle(source.getTitle());
		}
		if (allowNull || source.getDetails() != null) {
			target.setDetails(source.getDetails());
		}
	}

	@Override
	protected boolean deleteInternal(String id, ISkill entity) throws Exception {
		// The stage id is captured before super.deleteInternal runs, so the former stage can still
		// be looked up for rebalancing afterwards. A null entity or a skill with no stage skips
		// the rebalance.
		String stageId = null;
		if (entity != null && entity.getStage() != null) {
			stageId = entity.getStage().getId();
		}

		boolean retVal = super.deleteInternal(id, entity);

		// rebalance the percentages of the skills left in the former stage
		if (stageId != null) {
			// The rebalance runs whenever the skill had a stage, whatever boolean
			// super.deleteInternal returned.
			PercentageUtils.adaptToItemRemoval(data().stages().get(stageId), IPercentableCallback.SKILL);
		}

		return retVal;
	}

	@PUT
	@Path("{id}/percentage")
	public Response setPercentage(@PathParam("id") String id, RestPercentage value,
			@QueryParam("planVersion") String expectedPlanVersion) throws Exception {

		// The plan info is read at the start of the request so that its version can be checked
		// against the client's expectedPlanVersion. A missing skill and missing plan info both
		// return badRequest with entityNotFound.
		PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().skills().getPlanInfo(id);
		ISkill skill = data().skills().get(id);
		if (skill == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}
		if (planInfoOnRequestStart == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		ModificationResult retVal = PercentageUtils.setPercentage(skill, value.getValue(),
				IPercentableCallback.SKILL);

		// The plan version is incremented after the percentage change. The response gets both the
		// version from the start of the request and this new version, along with the
		// ModificationResult.
		Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans()
				.incrementPlanVersion(planInfoOnRequestStart.getId());

		return new ResponseBuilder(expectedPlanVersion,
				planInfoOnRequestStart.getPlanVersion()).ok(planVersionOnRequestEnd, retVal);
	}
}
