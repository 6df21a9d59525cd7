/*
 * Declares storage operations for IEstimate entities on top of the generic IEntityPersistence
 * contract, keyed by a work item id string. The reads and the total, stage and skill setters also
 * take a DataMode argument. The clearing, copying and checking methods take only the id, and
 * applyReplanning takes a whole IWorkItem. The total-estimate read returns a Guava Optional, so
 * callers handle an absent value instead of null.
 */
package com.alnono.roadmap.common.data.persistence.common.entitypersistence;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.common.DataMode;
import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.sql.SQLException;
import java.util.List;

public interface IEstimatePersistence extends IEntityPersistence<IEstimate>
{

    List<IEstimate> getAllEstimates(String workItemId, DataMode mode) throws Exception;

    void setTotalEstimate(String workItemId, IEstimate estimate, DataMode mode) throws Exception;

    Optional<IEstimate> getTotalEstimate(String workItemId, DataMode mode) throws Exception;

    void setStageEstimate(String workItemId, String stageId, IEstimate estimate, DataMode mode) throws Exception;

    List<IEstimate> getStageEstimates(String workItemId, DataMode mode) throws Exception;

    void setSkillEstimate(String workItemId, String skillId, IEstimate estimate, DataMode mode) throws Exception;

    List<IEstimate> getSkillEstimates(String workItemId, DataMode mode) throws Exception;
    
    void clearEstimates(String workItemId) throws SQLException;
    
    /**
     * Keyed by a target type and target id pair rather than a work item id. Like clearEstimates,
     * it declares only SQLException, while the replanning and original clear methods declare
     * Exception.
     */
    void clearEstimatesForTarget(String targetType, String targetId) throws SQLException;

    void clearReplanningEstimates(String workItemId) throws Exception;

	void clearOriginalEstimates(String workItemId) throws Exception;

	void copyCurrentToOriginalEstimates(String workItemId, boolean overWrite) throws Exception;

	void applyReplanning(IWorkItem workItem) throws Exception;
	
	boolean hasOriginalEstimates(String workItemId) throws Exception;

}
