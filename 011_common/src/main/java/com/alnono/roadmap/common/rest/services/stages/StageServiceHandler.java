/*
 * Handles the operations on one stage: deleting it, setting its percentage, and managing its
 * skills. Deletion removes the stage, then loads its plan by id and has PercentageUtils spread the
 * shares over the stages that are left. Setting a percentage passes the loaded stage straight to
 * PercentageUtils. Skills are listed here, and ranked and added through SubCollectionUtils. Adding
 * a skill also rebalances the stage's skill shares and then deletes all of the stage's abilities.
 * Both percentage paths pair an IPercentableCallback constant (STAGE or SKILL) with the matching
 * persistence.
 */
package com.alnono.roadmap.common.rest.services.stages;

import com.google.common.collect.Iterables;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSkillPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioWorkItemPersistence;
import com.alnono.roadmap.common.data.persistence.services.PortfolioPlanPersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanReadAccess;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.common.SubCollectionUtils;
import com.alnono.roadmap.common.rest.common.SubCollectionUtilsCallback;
import com.alnono.roadmap.common.rest.common.ToRest;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.entities.common.RestRank;
import com.alnono.roadmap.common.rest.entities.skills.RestSkill;
import com.alnono.roadmap.common.rest.utils.IPercentableCallback;
import com.alnono.roadmap.common.rest.utils.PercentageUtils;

import java.util.List;

import javax.ws.rs.core.Response;

/**
 * A stage: its deletion (the plan's other stages take over its share), its share of the plan,
 * and its ordered skills.
 */
public interface StageServiceHandler {

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On)
    Response entryDelete(EntityContext<IStage> entityContext) throws Exception;

    /**
     * entityNeeded is set, and the implementation reads the stage through
     * entityContext.getEntity().
     */
    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response setPercentage(EntityContext<IStage> entityContext, Double percentage) throws Exception;

    @AuthorizedPlanReadAccess
    Response getAllSkills(EntityContext<IStage> entityContext) throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response addSkillToStage(EntityContext<IStage> entityContext, RestSkill newSkill) throws Exception;

    /**
     * Unlike the other mutating methods here, this does not set entityNeeded. The helper ranks by
     * ids.
     */
    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response rankSkill(EntityContext<IStage> entityContext, RestRank rank) throws Exception;

    /**
     * Keeps the plan, stage and skill persistences. The plan persistence is used only in
     * entryDelete, to load the plan again after the stage is gone.
     */
    public static class Impl implements StageServiceHandler {
        private final PortfolioPlanPersistence planPersistence;
        private final PortfolioStagePersistence stagePersistence;
        private final PortfolioSkillPersistence skillPersistence;
        private final SubCollectionUtils subCollectionUtils;

        public Impl(ActiveObjectsUtilities activeObjectsUtilities, PortfolioPlanPersistence planPersistence, PortfolioStagePersistence stagePersistence, PortfolioSkillPersistence skillPersistence, PortfolioWorkItemPersistence workItemPersistence) {
            this.planPersistence = planPersistence;
            this.stagePersistence = stagePersistence;
            this.skillPersistence = skillPersistence;
            this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
        }

        @Override
        public Response entryDelete(EntityContext<IStage> entityContext) throws Exception {
            // The plan is read again after the delete, so only the remaining stages are
            // rebalanced.
            String planId = entityContext.getEntityInfo().getPlanId();
            // planId was taken from the context before this delete, so the plan can still be found
            // once the stage no longer exists.
            stagePersistence.delete(entityContext.getEntityId(), false);
            // If the delete throws, this rebalance is never reached.
            PercentageUtils.adaptToItemRemoval(planPersistence.get(planId), IPercentableCallback.STAGE, stagePersistence);
            return entityContext.ok();
        }

        @Override
        public Response setPercentage(EntityContext<IStage> entityContext, Double percentage) throws Exception {
            // The ModificationResult from PercentageUtils becomes the response body unchanged.
            ModificationResult retVal = PercentageUtils.setPercentage(entityContext.getEntity(), percentage, IPercentableCallback.STAGE, stagePersistence);
            return entityContext.ok(retVal);
        }

        @Override
        public Response getAllSkills(EntityContext<IStage> entityContext) throws Exception {
            // The stage id selects the skills, which are converted to RestSkill and sent as an
            // array.
            List<ISkill> skills = skillPersistence.listCustom(entityContext.getEntityId());
            return entityContext.okForList(Iterables.toArray(ToRest.transferList(RestSkill.class, ISkill.class, skills), RestSkill.class));
        }

        @Override
        public Response addSkillToStage(EntityContext<IStage> entityContext, RestSkill newSkill) throws Exception {
            // Same pattern as adding a stage to a plan, but with the AO skill type and the parent
            // name "stage".
            return subCollectionUtils.handleAddEntityToCollection(entityContext, AOSkill.class, "stage", newSkill, new SubCollectionUtilsCallback.Adapter<IStage, ISkill, RestSkill>() {
                // Set in persist and returned by buildModificationResult. It stays null if
                // buildModificationResult runs first. A fresh callback is created for each
                // request.
                private ModificationResult persistResult = null;

                @Override
                public void setParent(IStage parent, ISkill entity) {
                    entity.setStage(parent);
                }

                @Override
                public ISkill persist(ISkill entity) throws Exception {
                    ISkill skill = skillPersistence.persist(entity);
                    // Adding a skill rebalances the shares of the stage's skills, and the stage's
                    // abilities give way to abilities per skill.
                    persistResult = PercentageUtils.adaptToItemAdd(skill.getStage(), skill, IPercentableCallback.SKILL, skillPersistence);
                    // Runs after adaptToItemAdd, so the abilities are deleted only once the skill
                    // shares have been rebalanced. The stage id comes from the stored skill.
                    stagePersistence.deleteAllStageAbilities(skill.getStage().getId());
                    return skill;
                }

                @Override
                public ISkill get(String id) throws Exception {
                    return skillPersistence.get(id);
                }

                @Override
                public ModificationResult buildModificationResult(ISkill stored) throws Exception {
                    // Ignores stored and hands back the result captured in persist.
                    return persistResult;
                }
            });
        }

        @Override
        public Response rankSkill(EntityContext<IStage> entityContext, RestRank rank) throws Exception {
            // Delegates ranking to the helper with the skill persistence and the parent name
            // "stage".
            return subCollectionUtils.rankEntity(entityContext, AOSkill.class, skillPersistence, "stage", rank);
        }
    }
}
