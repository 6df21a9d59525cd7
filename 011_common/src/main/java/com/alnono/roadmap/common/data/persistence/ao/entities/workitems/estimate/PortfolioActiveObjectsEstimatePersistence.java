/*
 * Stores and reads work-item estimates through ActiveObjects, passing nearly every query to two
 * SQL helpers built in the constructor from the same utilities. Each estimate is keyed by work
 * item id, a target type string ("total", "stage" or "skill") with an optional target id, and a
 * DataMode, so one set of calls serves current, original and replanning values. The block getters
 * combine the total, stage and skill reads for one mode into a RestEstimateBlock. applyReplanning
 * copies replanning rows into default mode, and the foreign key resolver maps a target type to the
 * skill or stage entity.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IEstimateBlock;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.sql.EstimateSelectSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.sql.EstimateUpdateSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.IKeyResolver;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioEstimatePersistence;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimateBlock;

import java.sql.SQLException;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class PortfolioActiveObjectsEstimatePersistence extends AOEntityPersistence<IEstimate, AOEstimate> implements
        PortfolioEstimatePersistence {

    private final EstimateSelectSQL estimateSelectSQL;

    private final EstimateUpdateSQL estimateUpdateSQL;

    @Autowired
    public PortfolioActiveObjectsEstimatePersistence(ActiveObjectsUtilities utils) {
        super(utils, IEstimate.class, AOEstimate.class);

        // Both helpers get the same utils as the superclass, so reads, writes and the inherited
        // entity handling share one ActiveObjects access.
        this.estimateSelectSQL = new EstimateSelectSQL(utils);
        this.estimateUpdateSQL = new EstimateUpdateSQL(utils);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return PortfolioEstimatePersistence.class;
    }

    @Override
    protected void transform(IEstimate source, AOEstimate target) throws Exception {

        // Only the value fields and the work item link are copied; target type and target id are
        // not set in this transform.
        target.setCurrency(source.getCurrency());
        target.setEstimate(source.getEstimate());
        target.setReplanning(source.getReplanning());
        target.setOriginal(source.getOriginal());
        target.setWorkItem(source.getWorkItem());
    }

    @Override
    public List<IEstimate> getAllEstimates(String id, DataMode dataMode) throws Exception {
        return this.estimateSelectSQL.getAllEstimates(id, dataMode);
    }

    @Override
    public void setTotalEstimate(final String id, IEstimate estimate, DataMode dataMode) throws Exception {
        // The total has no target, so the target id is null; the "total" literal must stay in step
        // with the type that estimateSelectSQL reads for getTotalEstimate.
        this.estimateUpdateSQL.setEstimate(id, "total", null, dataMode, estimate);
    }

    @Override
    public Optional<IEstimate> getTotalEstimate(final String id, DataMode dataMode) throws Exception {
        return this.estimateSelectSQL.getTotalEstimate(id, dataMode);
    }

    @Override
    public void setStageEstimate(final String id, final String stageId, IEstimate estimate, DataMode dataMode)
            throws Exception {
        // stageId picks the stage row within the "stage" type, and getStageEstimates filters on
        // the same literal.
        this.estimateUpdateSQL.setEstimate(id, "stage", stageId, dataMode, estimate);
    }

    @Override
    public List<IEstimate> getStageEstimates(String id, DataMode dataMode) throws Exception {
        // Returns the estimates of every stage of the work item in the given mode, not those of a
        // single stage.
        return this.estimateSelectSQL.getEstimatesOfType(id, "stage", dataMode);
    }

    @Override
    public void setSkillEstimate(final String id, final String skillId, IEstimate estimate, DataMode dataMode)
            throws Exception {
        this.estimateUpdateSQL.setEstimate(id, "skill", skillId, dataMode, estimate);
    }

    @Override
    public List<IEstimate> getSkillEstimates(String id, DataMode dataMode) throws Exception {
        return this.estimateSelectSQL.getEstimatesOfType(id, "skill", dataMode);
    }

    @Override
    public void clearEstimates(String workItemId) throws SQLException {
        this.estimateUpdateSQL.clearEstimates(workItemId);
    }

    @Override
    public void clearEstimatesForTarget(String targetType, String targetId) throws SQLException {
        // Takes no work item id; rows are picked by target type and target id alone.
        this.estimateUpdateSQL.clearEstimatesForTarget(targetType, targetId);
    }

    @Override
    public void clearReplanningEstimates(String workItemId) throws Exception {
        this.estimateUpdateSQL.clearReplanningEstimates(workItemId);
    }

    @Override
    public void clearReplanningEstimatesBulk(List<String> workItemIds) throws Exception {
        this.estimateUpdateSQL.clearReplanningEstimatesBulk(workItemIds);
    }

    @Override
    public void clearOriginalEstimates(String workItemId) throws Exception {
        this.estimateUpdateSQL.clearOriginalEstimates(workItemId);
    }

    @Override
    public void copyCurrentToOriginalEstimates(String workItemId, Optional<Double> defaultEstimate, boolean persist)
            throws Exception {
        this.estimateUpdateSQL.copyCurrentToOriginalEstimates(workItemId, defaultEstimate, persist);
    }

    @Override
    public void applyReplanning(IWorkItem workItem) throws Exception {
        final String id = workItem.getId();
        // Reads every Replanning row of the work item and writes each one in Default mode under
        // the same target type and id. The replanning rows stay in place; clearReplanningEstimates
        // is a separate call.
        List<IEstimate> estimates = getAllEstimates(id, DataMode.Replanning);
        for (IEstimate estimate : estimates) {
            // The target id is turned into a string for setEstimate, for example 12 becomes "12".
            // A null id stays null because String.valueOf on a null object would give the text
            // "null".
            String targetId = estimate.getTargetId() != null ? String.valueOf(estimate.getTargetId()) : null;
            this.estimateUpdateSQL.setEstimate(id, estimate.getTargetType(), targetId, DataMode.Default, estimate);
        }
    }

    @Override
    public boolean hasOriginalEstimates(String workItemId) throws Exception {
        return this.estimateUpdateSQL.hasOriginalEstimates(workItemId);
    }

    @Override
    public IEstimateBlock getCurrentEstimates(String workItemId) throws Exception {
        RestEstimateBlock block = new RestEstimateBlock();

        // A missing total becomes null through orNull rather than an absent Optional. The stage
        // and skill lists come straight from the select helper.
        block.setTotal(getTotalEstimate(workItemId, DataMode.Default).orNull());
        block.setStages(getStageEstimates(workItemId, DataMode.Default));
        block.setSkills(getSkillEstimates(workItemId, DataMode.Default));

        return block;
    }

    @Override
    public IEstimateBlock getOriginalEstimates(String workItemId) throws Exception {
        RestEstimateBlock block = new RestEstimateBlock();

        // The build is the same as getCurrentEstimates, but every read uses Original mode.
        block.setTotal(getTotalEstimate(workItemId, DataMode.Original).orNull());
        block.setStages(getStageEstimates(workItemId, DataMode.Original));
        block.setSkills(getSkillEstimates(workItemId, DataMode.Original));

        return block;
    }

    @Override
    public IEstimateBlock getReplanningEstimates(String workItemId) throws Exception {
        RestEstimateBlock block = new RestEstimateBlock();

        // The build is the same again, with every read in Replanning mode.
        block.setTotal(getTotalEstimate(workItemId, DataMode.Replanning).orNull());
        block.setStages(getStageEstimates(workItemId, DataMode.Replanning));
        block.setSkills(getSkillEstimates(workItemId, DataMode.Replanning));

        return block;
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator aoQueryGenerator, String planId, boolean ordered) throws SQLException {

        // Adds all estimate columns for estimates whose work item belongs to planId, joining
        // e.aoworkitem to the work item id. planId is written as a numeric literal, so it must be
        // a number string. Because the where clause tests w.aoplan, estimates with no matching
        // work item drop out despite the left join.
        aoQueryGenerator
                .withTable(AOEstimate.class, "e")
                .withTable(AOWorkItem.class, "w")
                .select().raw("e.*")
                .from("e")
                .leftJoin().table("w").on().col("e", "aoworkitem").eq().colId("w")
                .where().col("w", "aoplan").eq().numeric(planId);

        if (ordered) {
            // Ordering by estimate id is added only on request, and it follows the where clause
            // set above.
            aoQueryGenerator.orderBy().colId("e");
        }
    }

    @Override
    public IKeyResolver getForeignKeyResolver(String methodName) {
        // Only getTargetId gets this resolver, because the table a target id refers to depends on
        // the row's target type. Every other method falls back to the superclass.
        if ("getTargetId".equals(methodName)) {
            return new EstimateTargetForeignKeyResolver();
        }

        return super.getForeignKeyResolver(methodName);
    }

    private class EstimateTargetForeignKeyResolver implements IKeyResolver {

        @Override
        public Class<?> resolve(String value) {
            // Maps the target type to the entity its id refers to: "skill" gives AOSkill and
            // "stage" gives AOStage. A null type gives null, and any other value throws a
            // RuntimeException.
            if (value == null) {
                return null;
            }

            if ("skill".equals(value)) {
                return AOSkill.class;
            } else if ("stage".equals(value)) {
                return AOStage.class;
            }

            throw new RuntimeException("Cannot create foreign key resolver for estimation target type '" + value
                    + "'.");
        }

        @Override
        public String getPrefix(String column) {
            // No column prefix is supplied for this key.
            return null;
        }
    }
}
