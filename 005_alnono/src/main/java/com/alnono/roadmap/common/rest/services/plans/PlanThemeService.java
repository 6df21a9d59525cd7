/*
 * Serves a plan's themes over REST: it lists them, adds one and reranks them. It mirrors the stage
 * service. Adding goes through SubCollectionUtils with an adapter that saves the theme, adjusts
 * the plan's percentages for the new item and returns that adjustment as the modification result.
 * Listing and ranking need only the plan id.
 */
package com.alnono.roadmap.common.rest.services.plans;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.AOTheme;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonRestService;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallbackAdapter;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.themes.RestTheme;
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
 * RESTful access to the themes stored in a plan.
 * 
 */
@Path("/plans/{id}/themes")
public class PlanThemeService extends CommonRestService {

	/**
	 * The plan info is used to check that the plan exists and to supply the stored version. The
	 * themes come from a separate listCustom query and are converted to RestTheme.
	 */
	@GET
	public Response getAllThemes(@PathParam("id") String planId, @QueryParam("planVersion") String expectedPlanVersion)
			throws Exception {
		// check plan
		PlanInfo planInfo = Context.getPersistenceLayer().plans().getPlanInfo(planId);
		if (planInfo == null) {
			return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
		}

		// get all themes on the plan
		List<ITheme> themes = Context.getPersistenceLayer().themes().listCustom(planId);

		// build response
		return new ResponseBuilder(expectedPlanVersion, planInfo.getPlanVersion()).ok(
				planInfo.getPlanVersion(),
				transferList(RestTheme.class, ITheme.class, themes));
	}

	@POST
	public Response addThemeToPlan(@PathParam("id") String planId,
			@QueryParam("planVersion") String expectedPlanVersion, RestTheme newTheme) throws Exception {
		// The plan is loaded before the call and passed in as the parent of the new theme.
		return SubCollectionUtils.handleAddEntityToCollection(AOTheme.class, IPlan.class, "plan", data().plans().get(
				planId), newTheme, expectedPlanVersion, new SubCollectionUtilsCallbackAdapter<IPlan, ITheme, RestTheme>() {

			// This field carries state from persist to buildModificationResult on this one
			// adapter. If persist has not run, null is returned.
			ModificationResult persistResult = null;

			@Override
			public void setParent(IPlan parent, ITheme entity) {
				entity.setPlan(parent);
			}

			@Override
			public ITheme persist(ITheme entity) throws Exception {
				ITheme theme = data().themes().persist(entity);
				// The plan is read from the saved theme. The THEME callback selects how
				// PercentageUtils treats themes when a new item joins the plan.
				persistResult = PercentageUtils.adaptToItemAdd(theme.getPlan(), theme, IPercentableCallback.THEME);
				return theme;
			}

			@Override
			public ITheme get(String id) throws Exception {
				return data().themes().get(id);
			}

			@Override
			public ModificationResult buildModificationResult(ITheme stored) throws Exception {
				return persistResult;
			}

		});
	}

	@PUT
	@Path("/rank")
	public Response rankTheme(@PathParam("id") String planId,
			@QueryParam("planVersion") String expectedPlanVersion, RestRank rank) throws Exception {
		return SubCollectionUtils.rankEntity(AOTheme.class, IPlan.class, planId, data().themes(), "plan", rank,
				expectedPlanVersion);
	}

}
