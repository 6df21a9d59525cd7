/*
 * Turns one EstimationDataBlock row into a RestEstimate and files it in one of the item's three
 * estimate blocks. The row's flags pick the block, and its target type picks the slot in that
 * block.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.workitems.workitem.sql.select;

import com.alnono.roadmap.common.data.entities.workitems.IEstimate;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimate;
import com.alnono.roadmap.common.rest.entities.workitems.RestEstimateBlock;
import com.alnono.roadmap.common.rest.entities.workitems.RestWorkItem;

/**
 * Puts an estimate row into the current, original or replanning estimates of its work item.
 */
class EstimationAppender {

    /**
     * The item's estimate blocks must be RestEstimateBlock instances, or the casts throw
     * ClassCastException.
     */
    void handleEstimates(RestWorkItem item, EstimationDataBlock data) {
        RestEstimateBlock block;
        // Replanning is checked first, so a row flagged both replanning and original lands in the
        // replanning estimates.
        if (data.isReplanning()) {
            block = (RestEstimateBlock) item.getReplanningEstimates();
        } else if (data.isOriginal()) {
            block = (RestEstimateBlock) item.getOriginalEstimates();
        } else {
            block = (RestEstimateBlock) item.getCurrentEstimates();
        }

        // The REST estimate copies each field of the row, including both flags, whichever block it
        // goes into.
        RestEstimate estimate = new RestEstimate(data.getEstimate());
        estimate.setId(data.getId());
        estimate.setTargetType(data.getTargetType());
        estimate.setTargetId(data.getTargetId());
        estimate.setReplanning(data.isReplanning());
        estimate.setOriginal(data.isOriginal());

        // Stage and skill rows are added to lists. Any other target type counts as the total and
        // is set on the block, so a second total row replaces the first.
        if (IEstimate.TYPE_STAGE.equals(data.getTargetType())) {
            block.addStageEstimate(estimate);
        } else if (IEstimate.TYPE_SKILL.equals(data.getTargetType())) {
            block.addSkillEstimate(estimate);
        } else {
            block.setTotal(estimate);
        }
    }
}
