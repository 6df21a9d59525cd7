/*
 * Handles operations on one theme: deleting it and setting its percentage. Both operations hand
 * percentage bookkeeping to PercentageUtils with the theme callback and theme persistence, so the
 * plan's theme percentages are adjusted after each change. Deletion removes the theme first and
 * then adapts percentages for its plan.
 */
package com.alnono.roadmap.common.rest.services.themes;

import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioThemePersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.utils.IPercentableCallback;
import com.alnono.roadmap.common.rest.utils.PercentageUtils;

import javax.ws.rs.core.Response;

public interface ThemeServiceHandler {

    /**
     * Unlike setPercentage, this does not set entityNeeded, so deletion works from the id and
     * entity info alone.
     */
    @AuthorizedPlanUserAccess(incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On)
    Response entryDelete(EntityContext<ITheme> entityContext) throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response setPercentage(EntityContext<ITheme> entityContext, Double percentage) throws Exception;

    public static class Impl implements ThemeServiceHandler {
        private final PortfolioThemePersistence themePersistence;
        private final PortfolioPlanPersistence planPersistence;

        public Impl(PortfolioThemePersistence themePersistence, PortfolioPlanPersistence planPersistence) {
            this.themePersistence = themePersistence;
            this.planPersistence = planPersistence;
        }

        @Override
        public Response entryDelete(EntityContext<ITheme> entityContext) throws Exception {
            // The theme is deleted before the percentage adjustment, so the adjustment runs after
            // the theme is gone.
            themePersistence.delete(entityContext.getEntityId(), false);
            // The plan is loaded from the plan id in the entity info, because the theme entity
            // itself is not loaded for this call.
            PercentageUtils.adaptToItemRemoval(planPersistence.get(entityContext.getEntityInfo().getPlanId()), IPercentableCallback.THEME, themePersistence);
            return entityContext.ok();
        }

        @Override
        public Response setPercentage(EntityContext<ITheme> entityContext, Double percentage) throws Exception {
            // The entity is available here because the method requires it, and the resulting
            // ModificationResult is sent back in the response.
            ModificationResult retVal = PercentageUtils.setPercentage(entityContext.getEntity(), percentage, IPercentableCallback.THEME, themePersistence);
            return entityContext.ok(retVal);
        }
    }

}
