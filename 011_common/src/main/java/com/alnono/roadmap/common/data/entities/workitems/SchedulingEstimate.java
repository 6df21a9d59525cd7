package com.alnono.roadmap.common.data.entities.workitems;

/**
 * An estimate of a work item, in total or for one skill or stage.
 */
public interface SchedulingEstimate {

    Double getEstimate();
}
