/*
 * Deletes a skill and rescales its stage's remaining skills, and sets one skill's share of its
 * stage. Both rely on PercentageUtils with the SKILL callback and the skill persistence to keep
 * the shares of a stage consistent. Both are annotated to raise the plan version but not the
 * skill's.
 */
package com.alnono.roadmap.common.rest.services.skills;

import com.alnono.roadmap.common.data.entities.skills.ISkill;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioSkillPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
import com.alnono.roadmap.common.handlers.EntityContext;
import com.alnono.roadmap.common.handlers.VersionIncrementMode;
import com.alnono.roadmap.common.handlers.annotations.AuthorizedPlanUserAccess;
import com.alnono.roadmap.common.rest.entities.common.ModificationResult;
import com.alnono.roadmap.common.rest.utils.IPercentableCallback;
import com.alnono.roadmap.common.rest.utils.PercentageUtils;

import javax.ws.rs.core.Response;

/**
 * Deletes a skill (its stage's other skills take over its share) and sets a skill's share of its
 * stage.
 */
public interface SkillServiceHandler {

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementEntityVersion = VersionIncrementMode.Off, incrementPlanVersion = VersionIncrementMode.On)
    Response entryDelete(EntityContext<ISkill> entityContext) throws Exception;

    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response setPercentage(EntityContext<ISkill> entityContext, Double percentage) throws Exception;

    public static class Impl implements SkillServiceHandler {
        private final PortfolioSkillPersistence skillPersistence;
        private final PortfolioStagePersistence stagePersistence;

        public Impl(PortfolioSkillPersistence skillPersistence, PortfolioStagePersistence stagePersistence) {
            this.skillPersistence = skillPersistence;
            this.stagePersistence = stagePersistence;
        }

        @Override
        public Response entryDelete(EntityContext<ISkill> entityContext) throws Exception {
            // The stage is read before the skill is deleted; its remaining skills are then
            // rescaled without the deleted one.
            IStage stage = entityContext.getEntity().getStage();
            // Only the id is kept; a skill without a stage is deleted with no rescaling.
            String stageId = stage != null ? stage.getId() : null;
            skillPersistence.delete(entityContext.getEntityId(), false);
            if (stageId != null) {
                // The stage is loaded again by id after the delete instead of reusing the object
                // read before it.
                PercentageUtils.adaptToItemRemoval(stagePersistence.get(stageId), IPercentableCallback.SKILL, skillPersistence);
            }
            // The delete answers plain ok without a body.
            return entityContext.ok();
        }

        @Override
        public Response setPercentage(EntityContext<ISkill> entityContext, Double percentage) throws Exception {
            // The ModificationResult from PercentageUtils becomes the response body.
            ModificationResult retVal = PercentageUtils.setPercentage(entityContext.getEntity(), percentage, IPercentableCallback.SKILL, skillPersistence);
            return entityContext.ok(retVal);
        }
    }
}
