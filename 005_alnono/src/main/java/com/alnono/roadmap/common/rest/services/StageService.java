/*
 * Serves stages under "/stages". The base class handles the generic entity operations on stage
 * persistence, and this class maps IStage to RestStage and copies details, title and color on
 * update. Deletion, percentage setting and the skill sub-endpoints build an EntityContext from the
 * path id and the query versions. They then delegate to a handler proxy that the
 * SecuredInvocationHandlerFactory builds around StageServiceHandler.Impl.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSkillPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.common.RestPercentage;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.skills.RestSkill;
import com.alnono.roadmap.common.rest.entities.skills.RestStage;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;
import com.alnono.roadmap.common.rest.services.stages.StageServiceHandler;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/stages")
@Component
public class StageService extends BaseOperationsService<IStage, RestStage> {

	/**
	 * Handler calls go through this proxy rather than straight to StageServiceHandler.Impl, so
	 * whatever the factory wraps around Impl applies to every call.
	 */
	private final StageServiceHandler handler;

	@Autowired
	public StageService(SecuredInvocationHandlerFactory handlerFactory, ActiveObjectsUtilities activeObjectsUtilities,
			PortfolioPlanPersistence planPersistence, PortfolioStagePersistence stagePersistence,
			PortfolioSkillPersistence skillPersistence, PortfolioWorkItemPersistence workItemPersistence) {
		// The base class sees only the stage persistence, while the handler's Impl gets the plan,
		// stage, skill and work-item persistence it needs for the sub-endpoints.
		super(RestStage.class, stagePersistence, handlerFactory);
		this.handler = handlerFactory.createProxy(StageServiceHandler.class,
				new StageServiceHandler.Impl(activeObjectsUtilities, planPersistence, stagePersistence, skillPersistence, workItemPersistence), stagePersistence);
	}

	@Override
	protected RestStage transform(IStage entity, boolean includeReplanningData) {
		// includeReplanningData is ignored, so every stage maps to the same RestStage shape.
		return new RestStage(entity);
	}

	@Override
	protected Response update(RestStage source, IStage target, boolean allowNull) {
		// Each field follows the partial-update rule. With allowNull false, a null details, title
		// or color in the request keeps the stored value. With allowNull true, the null is
		// written.
		if (allowNull || source.getDetails() != null) {
			target.setDetails(source.getDetails());
		}
		if (allowNull || source.getTitle() != null) {
			target.setTitle(source.getTitle());
		}
		if (allowNull || source.getColor() != null) {
			target.setColor(source.getColor());
		}
		// The fields are changed on the target in place, and no response of its own is produced
		// here.
		return null;
	}

	@Override
	@DELETE
	@Path("{id}")
	public Response entryDelete(@PathParam("id") String id, @QueryParam("version") Long version,
			@QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
		// This overrides the inherited delete so that stage deletion runs through the handler.
		// Unlike the other endpoints here, its context carries the entity version as well as the
		// expected plan version.
		return handler.entryDelete(EntityContext.from(id, version, expectedPlanVersion));
	}

	@PUT
	@Path("{id}/percentage")
	public Response setPercentage(@PathParam("id") String id, RestPercentage value,
			@QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
		// Only the numeric value is unwrapped from the RestPercentage body and passed on, so the
		// handler never sees the wrapper.
		return handler.setPercentage(EntityContext.from(id, expectedPlanVersion), value.getValue());
	}

	@GET
	@Path("{id}/skills")
	public Response getAllSkills(@PathParam("id") String stageId,
			@QueryParam("planVersion") Long expectedPlanVersion) throws Exception {
		// This lists the stage's skills, using a context made from the stage id and the optional
		// expected plan version.
		return handler.getAllSkills(EntityContext.from(stageId, expectedPlanVersion));
	}

	@POST
	@Path("{id}/skills")
	public Response addSkillToStage(@PathParam("id") String stageId,
			@QueryParam("planVersion") Long expectedPlanVersion,
			RestSkill newSkill) throws Exception {
		// The RestSkill body is passed to the handler as the new skill for the stage in the path.
		return handler.addSkillToStage(EntityContext.from(stageId, expectedPlanVersion), newSkill);
	}

	@PUT
	@Path("{id}/skills/rank")
	public Response rankSkill(@PathParam("id") String stageId,
			@QueryParam("planVersion") Long expectedPlanVersion, RestRank rank)
			throws Exception {
		// The RestRank body orders the skills within this stage rather than the stage itself.
		return handler.rankSkill(EntityContext.from(stageId, expectedPlanVersion), rank);
	}
}
