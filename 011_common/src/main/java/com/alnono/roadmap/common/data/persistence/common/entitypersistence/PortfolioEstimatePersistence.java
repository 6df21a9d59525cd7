/*
 * Declares plan-scoped storage of estimates on top of IEstimatePersistence: reading and writing
 * the total, per-stage and per-skill estimates of a plan under a DataMode, clearing estimates by
 * plan, by target or by kind (replanning, original), and copying current estimates into the
 * original set. The default two-argument copyCurrentToOriginalEstimates is the only method with a
 * body. It forwards to the three-argument form with an absent default, so implementors write only
 * the three-argument version. The total estimate comes back as a Guava Optional, while stage and
 * skill estimates come back as lists.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IEstimateBlock;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.sql.SQLException;
import java.util.List;

public interface PortfolioEstimatePersistence extends IEstimatePersistence {

    List<IEstimate> getAllEstimates(String planId, DataMode dataMode) throws Exception;

    void setTotalEstimate(String planId, IEstimate estimate, DataMode dataMode) throws Exception;

    Optional<IEstimate> getTotalEstimate(String planId, DataMode dataMode) throws Exception;

    void setStageEstimate(String planId, String stageId, IEstimate estimate, DataMode dataMode) throws Exception;

    List<IEstimate> getStageEstimates(String planId, DataMode dataMode) throws Exception;

    void setSkillEstimate(String planId, String skillId, IEstimate estimate, DataMode dataMode) throws Exception;

    List<IEstimate> getSkillEstimates(String planId, DataMode dataMode) throws Exception;

    /**
     * Declares only SQLException, unlike most of its siblings, which declare Exception.
     */
    void clearEstimates(String planId) throws SQLException;

    /**
     * Clear estimates of components of a work item
     *
     * @param parentId ID of parent work item, i.e. feature ID
     * @param targetId ID of sub-component to clear, i.e. team ID (optional)
     * @throws SQLException database error
     */
    void clearEstimatesForTarget(String parentId, String targetId) throws SQLException;

    void clearReplanningEstimates(String planId) throws Exception;

    void clearReplanningEstimatesBulk(List<String> workItemIds) throws Exception;

    void clearOriginalEstimates(String planId) throws Exception;

    /**
     * The default estimate is a Guava Optional, so callers with no default pass absent rather than
     * null.
     */
    void copyCurrentToOriginalEstimates(String workItemId, Optional<Double> defaultEstimate, boolean overwrite) throws Exception;

    // the static layer's form: no default estimate
    @Override
    default void copyCurrentToOriginalEstimates(String workItemId, boolean overwrite) throws Exception {
        // The explicit type witness keeps absent() typed as Optional<Double> to match the
        // parameter.
        copyCurrentToOriginalEstimates(workItemId, Optional.<Double>absent(), overwrite);
    }

    void applyReplanning(IWorkItem feature) throws Exception;

    boolean hasOriginalEstimates(String planId) throws Exception;

    IEstimateBlock getCurrentEstimates(String planId) throws Exception;

    IEstimateBlock getOriginalEstimates(String planId) throws Exception;

    IEstimateBlock getReplanningEstimates(String planId) throws Exception;
}
