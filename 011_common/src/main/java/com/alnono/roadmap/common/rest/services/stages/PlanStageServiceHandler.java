/*
 * Serves the stages of one plan. It lists them as REST objects, adds a stage through the shared
 * SubCollectionUtils helper, and ranks stages through the same helper. Adding uses an anonymous
 * callback whose persist step stores the stage and then asks PercentageUtils to rescale the plan's
 * stage shares. The ModificationResult from that rescale is kept in a field of the callback and
 * returned later from buildModificationResult. Access checks and plan version handling are
 * declared by annotations on the interface methods, not written in the Impl.
 */
package com.alnono.roadmap.common.rest.services.stages;

import com.google.common.collect.Iterables;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.common.data.entities.skills.IStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioStagePersistence;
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
import com.alnono.roadmap.common.rest.entities.skills.RestStage;
import com.alnono.roadmap.common.rest.utils.IPercentableCallback;
import com.alnono.roadmap.common.rest.utils.PercentageUtils;

import java.util.List;

import javax.ws.rs.core.Response;

/**
 * Lists, adds and ranks the stages of a plan. A new stage takes its share of the plan and the
 * other stages are rescaled.
 */
public interface PlanStageServiceHandler {

    @AuthorizedPlanReadAccess
    Response getAllStages(EntityContext<IPlan> entityContext) throws Exception;

    /**
     * Unlike rankStage, this sets entityNeeded. Both raise the plan version and leave the entity's
     * own version unchanged.
     */
    @AuthorizedPlanUserAccess(entityNeeded = true, incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response addStageToPlan(EntityContext<IPlan> entityContext, RestStage stage) throws Exception;

    /**
     * entityNeeded is not set here. Ranking is passed to the helper by ids and the rank only.
     */
    @AuthorizedPlanUserAccess(incrementPlanVersion = VersionIncrementMode.On, incrementEntityVersion = VersionIncrementMode.Off)
    Response rankStage(EntityContext<IPlan> entityContext, RestRank rank) throws Exception;

    /**
     * Holds the stage persistence and its own SubCollectionUtils, which the constructor builds
     * from the AO utilities and the work item persistence. The work item persistence is only
     * handed on and is not kept as a field.
     */
    public static class Impl implements PlanStageServiceHandler {
        private final PortfolioStagePersistence stagePersistence;
        private final SubCollectionUtils subCollectionUtils;

        public Impl(ActiveObjectsUtilities activeObjectsUtilities, PortfolioStagePersistence stagePersistence, PortfolioWorkItemPersistence workItemPersistence) {
            this.stagePersistence = stagePersistence;
            this.subCollectionUtils = new SubCollectionUtils(activeObjectsUtilities, workItemPersistence);
        }

        @Override
        public Response getAllStages(EntityContext<IPlan> entityContext) throws Exception {
            // The plan id from the context selects the stages. listCustom's result is converted to
            // RestStage and sent as an array.
            List<IStage> stages = stagePersistence.listCustom(entityContext.getEntityId());
            return entityContext.okForList(Iterables.toArray(ToRest.transferList(RestStage.class, IStage.class, stages), RestStage.class));
        }

        @Override
        public Response addStageToPlan(EntityContext<IPlan> entityContext, RestStage newStage) throws Exception {
            // The helper gets the AO stage type, the parent name "plan" and the posted stage. The
            // callback supplies the stage-specific steps: setting the parent, persisting, fetching
            // and building the result.
            return subCollectionUtils.handleAddEntityToCollection(entityContext, AOStage.class, "plan", newStage, new SubCollectionUtilsCallback.Adapter<IPlan, IStage, RestStage>() {
                // Written in persist and read in buildModificationResult. It stays null if
                // buildModificationResult runs before persist on this callback. Each call to
                // addStageToPlan creates a new callback, so the field is never shared between
                // requests.
                private ModificationResult persistResult = null;

                @Override
                public void setParent(IPlan parent, IStage newEntity) {
                    newEntity.setPlan(parent);
                }

                @Override
                public IStage persist(IStage entity) throws Exception {
                    IStage stage = stagePersistence.persist(entity);
                    // Runs after the stage is stored, so the rescale receives the stored stage
                    // together with the plan read back from it. The rescale's result is saved for
                    // buildModificationResult.
                    persistResult = PercentageUtils.adaptToItemAdd(stage.getPlan(), stage, IPercentableCallback.STAGE, stagePersistence);
                    return stage;
                }

                @Override
                public IStage get(String newEntityId) throws Exception {
                    return stagePersistence.get(newEntityId);
                }

                @Override
                public ModificationResult buildModificationResult(IStage stored) throws Exception {
                    // Ignores stored and returns the result captured in persist.
                    return persistResult;
                }
            });
        }

        @Override
        public Response rankStage(EntityContext<IPlan> entityContext, RestRank rank) throws Exception {
            // Delegates ranking to the helper with the stage persistence and the parent name
            // "plan".
            return subCollectionUtils.rankEntity(entityContext, AOStage.class, stagePersistence, "plan", rank);
        }
    }
}
