/*
 * REST resource for themes, built on the shared CRUD base class, which calls transform to build
 * responses and update to copy request fields onto stored themes. Deleting a theme also rebalances
 * the percentages of its plan. The percentage endpoint sets one theme's share and then increments
 * the plan version. The plan version read at the start of the request is compared with the
 * caller's expected version when the response is built.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.context.Context;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PlanInfo;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.common.ResponseBuilder;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestPercentage;
import com.alnono.roadmap.common.rest.entities.common.messaging.RestMessaging;
import com.alnono.roadmap.common.rest.entities.themes.RestTheme;
import com.alnono.roadmap.common.rest.utils.IPercentableCallback;
import com.alnono.roadmap.common.rest.utils.PercentageUtils;

import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/themes")
public class ThemeService extends CommonOperationRestCommunicationLayer<ITheme, RestTheme> {

    public ThemeService() {
        super(RestTheme.class, ITheme.class);
    }

    @Override
    protected RestTheme transform(ITheme entity, boolean includeReplanningData) {
        return new RestTheme(entity);
    }

    @Override
    protected void update(RestTheme source, ITheme target, boolean allowNull) {
        // With allowNull false only non-null request fields overwrite the theme, so this works as
        // a partial update; with true, null fields clear the stored values.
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
    protected boolean deleteInternal(String id, ITheme entity) throws Exception {
        // The plan id is read before the base deletion runs, so it can still be used for the
        // percentage adjustment afterwards.
        String planId = null;
        if (entity != null && entity.getPlan() != null) {
            planId = entity.getPlan().getId();
        }

        boolean retVal = super.deleteInternal(id, entity);

        // Themes without a plan need no rebalancing.
        if (planId != null) {
            PercentageUtils.adaptToItemRemoval(data().plans()
                    .get(planId), IPercentableCallback.THEME);
        }

        return retVal;
    }

    @PUT
    @Path("{id}/percentage")
    public Response setPercentage(@PathParam("id") String id, RestPercentage value,
            @QueryParam("planVersion") String expectedPlanVersion) throws Exception {

        // Plan info is taken before any change, so its plan version is the one checked against
        // expectedPlanVersion.
        PlanInfo planInfoOnRequestStart = Context.getPersistenceLayer().themes().getPlanInfo(id);

        ITheme theme = data().themes().get(id);
        if (theme == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        if (planInfoOnRequestStart == null) {
            return ResponseBuilder.badRequest(RestMessaging.entityNotFound());
        }

        ModificationResult retVal = PercentageUtils
                .setPercentage(theme, value.getValue(), IPercentableCallback.THEME);
        // The plan version is incremented after the percentage change, and the new value is
        // returned to the caller.
        Long planVersionOnRequestEnd = Context.getPersistenceLayer().plans()
                .incrementPlanVersion(planInfoOnRequestStart.getId());

        return new ResponseBuilder(expectedPlanVersion, planInfoOnRequestStart.getPlanVersion()).ok(
                planVersionOnRequestEnd,
                retVal);
    }
}
