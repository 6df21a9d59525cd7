/*
 * Stores and queries work item estimates, mostly by calling static methods on EstimateSelectSQL
 * and EstimateUpdateSQL. A target type string picks the kind of estimate: "total" has no target
 * id, while "stage" and "skill" carry the id of the stage or skill. The replanning and original
 * flags pick which estimate set is read or written. applyReplanning reads the replanning set and
 * writes each entry back into the current set with the same target. getForeignKeyResolver gives
 * getTargetId a resolver whose referenced table depends on the target type.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.AOEntityPersistence;
import com.alnono.roadmap.common.data.persistence.ao.common.AOPersistenceUtils;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOSkill;
import com.alnono.roadmap.common.data.persistence.ao.entities.skills.AOStage;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.sql.EstimateSelectSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.estimate.sql.EstimateUpdateSQL;
import com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.AOWorkItem;
import com.alnono.roadmap.common.data.persistence.ao.port.IKeyResolver;
import com.alnono.roadmap.common.data.persistence.ao.sql.AOQueryGenerator;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEstimatePersistence;

import java.sql.SQLException;
import java.util.List;

/**
 * ao-specific implementation of {@link IEstimatePersistence}
 */
public class AOEstimatePersistence extends AOEntityPersistence<IEstimate, AOEstimate> implements IEstimatePersistence {

    public AOEstimatePersistence(AOPersistenceUtils utils) {
        super(utils, IEstimate.class, AOEstimate.class);
    }

    @Override
    public Class<? extends IEntityPersistence> getPersistenceType() {
        return IEstimatePersistence.class;
    }

    @Override
    protected void transform(IEstimate from, AOEstimate to) throws Exception {
        // Copies the estimate fields one to one; the work item reference is passed on as the
        // source holds it.
        to.setCurrency(from.getCurrency());
        to.setEstimate(from.getEstimate());
        to.setReplanning(from.getReplanning());
        to.setOriginal(from.getOriginal());
        to.setWorkItem(from.getWorkItem());
    }

    @Override
    public List<IEstimate> getAllEstimates(String workItemId, boolean replanning, boolean original) throws Exception {
        return EstimateSelectSQL.getAllEstimates(workItemId, replanning, original);
    }

    @Override
    public void setTotalEstimate(String workItemId, IEstimate estimate, boolean replanning, boolean original) throws Exception {
        // A total estimate has no target, so the target id is null.
        EstimateUpdateSQL.setEstimate(workItemId, "total", null, replanning, original, estimate);
    }

    @Override
    public Optional<IEstimate> getTotalEstimate(String workItemId, boolean replanning, boolean original) throws Exception {
        return EstimateSelectSQL.getTotalEstimate(workItemId, replanning, original);
    }

    @Override
    public void setStageEstimate(String workItemId, String targetId, IEstimate estimate, boolean replanning, boolean original) throws Exception {
        // The targetId here is the stage id; the same method with "skill" stores skill estimates.
        EstimateUpdateSQL.setEstimate(workItemId, "stage", targetId, replanning, original, estimate);
    }

    @Override
    public List<IEstimate> getStageEstimates(String workItemId, boolean replanning, boolean original) throws Exception {
        // Reads only the stage entries of the set chosen by the two flags.
        return EstimateSelectSQL.getEstimatesOfType(workItemId, "stage", replanning, original);
    }

    @Override
    public void setSkillEstimate(String workItemId, String skillId, IEstimate estimate, boolean replanning, boolean original) throws Exception {
        EstimateUpdateSQL.setEstimate(workItemId, "skill", skillId, replanning, original, estimate);
    }

    @Override
    public List<IEstimate> getSkillEstimates(String workItemId, boolean replanning, boolean original) throws Exception {
        return EstimateSelectSQL.getEstimatesOfType(workItemId, "skill", replanning, original);
    }

    @Override
    public void clearEstimates(String workItemId) throws SQLException {
        EstimateUpdateSQL.clearEstimates(workItemId);
    }

    @Override
    public void clearEstimatesForTarget(String targetType, String targetId) throws SQLException {
        EstimateUpdateSQL.clearEstimatesForTarget(targetType, targetId);
    }

    @Override
    public void clearReplanningEstimates(String workItemId) throws Exception {
        EstimateUpdateSQL.clearReplanningEstimates(workItemId);
    }

    @Override
    public void clearOriginalEstimates(String workItemId) throws Exception {
        EstimateUpdateSQL.clearOriginalEstimates(workItemId);
    }

    @Override
    public void copyCurrentToOriginalEstimates(String workItemId, boolean overwrite) throws Exception {
        EstimateUpdateSQL.copyCurrentToOriginalEstimates(workItemId, overwrite);
    }

    @Override
    public void applyReplanning(IWorkItem workItem) throws Exception {
        String workItemId = workItem.getId();
        // Flags true, false read the replanning set, not the original one.
        for (IEstimate replanningEstimate : getAllEstimates(workItemId, true, false)) {
            // move replanning to estimates
            String targetId = replanningEstimate.getTargetId() != null ? String.valueOf(replanningEstimate.getTargetId()) : null;
            // Flags false, false write into the current set under the replanning entry's own
            // target type and target id.
            EstimateUpdateSQL.setEstimate(workItemId, replanningEstimate.getTargetType(), targetId, false, false, replanningEstimate);
        }
    }

    @Override
    public boolean hasOriginalEstimates(String workItem) throws Exception {
        return EstimateUpdateSQL.hasOriginalEstimates(workItem);
    }

    @Override
    public void selectAllForPlan(AOQueryGenerator gen, String planId, boolean applySorted) throws SQLException {
        // Joins each estimate to its work item through aoworkitem and filters on the work item's
        // plan; because the condition is on w, estimates with no matching work item drop out of
        // the left join.
        gen.withTable(AOEstimate.class, "e").withTable(AOWorkItem.class, "w")
                .select().raw("e.*").from("e")
                .leftJoin().table("w").on().col("e", "aoworkitem").eq().colId("w")
                .where().col("w", "aoplan").eq().numeric(planId);

        // Sorts by estimate id so the result order does not depend on the database.
        if (applySorted) {
            gen.orderBy().colId("e");
        }
    }

    @Override
    public IKeyResolver getForeignKeyResolver(String methodName) {
        // Only getTargetId gets the custom resolver; every other method name falls back to the
        // base class.
        if ("getTargetId".equals(methodName)) {
            return new EstimateTargetForeignKeyResolver();
        }

        return super.getForeignKeyResolver(methodName);
    }

    /**
     * Maps an estimate's target type to the AO class its target id points at: "skill" to AOSkill,
     * "stage" to AOStage and null to null. Any other value throws a RuntimeException.
     */
    private class EstimateTargetForeignKeyResolver implements IKeyResolver {

        @Override
        public Class<?> resolve(String targetType) {
            if (targetType == null) {
                return null;
            }

            if ("skill".equals(targetType)) {
                return AOSkill.class;
            }

            if ("stage".equals(targetType)) {
                return AOStage.class;
            }

            throw new RuntimeException("Cannot create foreign key resolver for estimation target type '" + targetType + "'.");
        }

        @Override
        public String getPrefix(String key) {
            return null;
        }
    }
}
