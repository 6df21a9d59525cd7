/*
 * Exposes the theme operations that work at plan level: listing a plan's themes, adding a theme to
 * a plan, and ranking a theme within it. The interface puts access annotations on each method, and
 * the nested Impl does the work through the theme persistence and a SubCollectionUtils built from
 * the constructor arguments. Adding a theme goes through an anonymous callback. Its persist step
 * stores the theme, then adjusts percentages across the plan's themes, and keeps that outcome so
 * it can be returned as the modification result.
 */
package com.alnono.roadmap.common.rest.services.themes;

import com.google.common.collect.Iterables;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.themes.ITheme;
import com.alnono.roadmap.common.data.persistence.ao.entities.themes.AOTheme;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioThemePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallback;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.themes.RestTheme;
import com.alnono.roadmap.common.rest.utils.IPercentableCallback;
import com.alnono.roadmap.common.rest.utils.PercentageUtils;

import java.util.List;

import javax.ws.rs.core.Response;

public interface PlanThemeServiceHandler {

    /**
     * This is the only method here marked for read access, and it sets no version increment
     * attributes.
     */
    @AuthorizedPlanReadAccess
    Response getAllThemes(EntityContext<IPlan> entityContext) throws Exception;

    /**
     * Adding a child changes the plan, so the plan version is incremented while the new theme's
     * own version is left off.
     */
    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response addThemeToPlan(EntityContext<IPlan> entityContext, RestTheme theme) throws Exception;

    /**
     * Ranking also raises the plan version but leaves the ranked theme's version unchanged.
     */
    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response rankTheme(EntityContext<IPlan> entityContext, RestRank rank) throws Exception;

    public static class Impl implements PlanThemeServiceHandler {
        private final PortfolioThemePersistence themePersistence;
        private final SubCollectionUtils subCollectionUtils;

        public Impl(ActiveObjectsUtilities activeObjectsUtilities, PortfolioThemePersistence themePersistence, PortfolioWorkItemPersistence workItemPersistence) {
            this.themePersistence = themePersistence;
            // The work item persistence is used only to build this helper; Impl keeps no other
            // reference to it.
            this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
        }

        public Response getAllThemes(EntityContext<IPlan> entityContext) throws Exception {
            // The context is typed to IPlan, so its entity id is the plan id whose themes are
            // listed.
            List<ITheme> themes = this.themePersistence.listCustom(entityContext.getEntityId());
            // Each ITheme is converted to a RestTheme, and the list is turned into an array before
            // it is handed to okForList.
            return entityContext.okForList(Iterables.toArray(ToRest.transferList(RestTheme.class, ITheme.class, themes), RestTheme.class));
        }

        public Response addThemeToPlan(EntityContext<IPlan> entityContext, RestTheme newTheme) throws Exception {
            // The string "plan" names the parent relation, and a new adapter is created per call,
            // so persistResult never carries over between requests.
            return subCollectionUtils.handleAddEntityToCollection(entityContext, AOTheme.class, "plan", newTheme, new SubCollectionUtilsCallback.Adapter<IPlan, ITheme, RestTheme>() {
                // Holds the percentage adjustment made in persist so that buildModificationResult
                // can return it; it stays null if persist is not reached.
                private ModificationResult persistResult = null;

                public void setParent(IPlan parent, ITheme newEntity) {
                    // The plan link must be set here, because persist reads it back through
                    // theme.getPlan().
                    newEntity.setPlan(parent);
                }

                @Override
                public ITheme persist(ITheme entity) throws Exception {
                    ITheme theme = themePersistence.persist(entity);
                    // Percentages of the plan's themes are adapted to account for the newly stored
                    // theme, using the theme callback and theme persistence.
                    persistResult = PercentageUtils.adaptToItemAdd(theme.getPlan(), theme, IPercentableCallback.THEME, themePersistence);
                    return theme;
                }

                @Override
                public ITheme get(String newEntityId) throws Exception {
                    return themePersistence.get(newEntityId);
                }

                public ModificationResult buildModificationResult(ITheme stored) throws Exception {
                    // Returns the result captured during persist; the stored argument is not used.
                    return persistResult;
                }
            });
        }

        public Response rankTheme(EntityContext<IPlan> entityContext, RestRank rank) throws Exception {
            // Ranking uses the shared sub-collection path, with AOTheme as the entity class and
            // "plan" as the parent relation.
            return subCollectionUtils.rankEntity(entityContext, AOTheme.class, themePersistence, "plan", rank);
        }
    }

}
