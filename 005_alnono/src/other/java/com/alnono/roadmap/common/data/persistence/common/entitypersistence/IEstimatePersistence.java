/*
 * Extends the generic IEstimate persistence with estimates at three levels for each work item: a
 * total, one per stage and one per skill. The get and set calls, and the plan-wide listing, take
 * two boolean flags for the original set and the replanning set. The clear calls remove all
 * estimates, the estimates for one target, or only the replanning set or the original set. Further
 * calls copy current estimates into the originals, apply a replanning to a work item, and test
 * whether originals exist.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.sql.SQLException;
import java.util.List;

public interface IEstimatePersistence extends IEntityPersistence<IEstimate>
{
    List<IEstimate> getAllEstimates ( String planId, boolean includeOriginal, boolean includeReplanning ) throws Exception;

    void setTotalEstimate ( String workItemId, IEstimate estimate, boolean isOriginal, boolean isReplanning ) throws Exception;

    /**
     * Returns Guava's Optional, not java.util.Optional, so callers use Guava's isPresent, get and
     * or.
     */
    Optional<IEstimate> getTotalEstimate ( String workItemId, boolean isOriginal, boolean isReplanning ) throws Exception;

    void setStageEstimate ( String workItemId, String stageId, IEstimate estimate, boolean isOriginal, boolean isReplanning ) throws Exception;

    List<IEstimate> getStageEstimates ( String workItemId, boolean isOriginal, boolean isReplanning ) throws Exception;

    void setSkillEstimate ( String workItemId, String skillId, IEstimate estimate, boolean isOriginal, boolean isReplanning ) throws Exception;

    List<IEstimate> getSkillEstimates ( String workItemId, boolean isOriginal, boolean isReplanning ) throws Exception;

    void clearEstimates ( String workItemId ) throws SQLException;

    void clearEstimatesForTarget ( String workItemId, String targetId ) throws SQLException;

    void clearReplanningEstimates ( String workItemId ) throws Exception;

    void clearOriginalEstimates ( String workItemId ) throws Exception;

    void copyCurrentToOriginalEstimates ( String currentWorkItemId, boolean allow ) throws Exception;

    void applyReplanning(IWorkItem wid) throws Exception;


    boolean hasOriginalEstimates ( String workItemId ) throws Exception;
}
