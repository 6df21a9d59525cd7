/*
 * Snapshot of a scheduling estimate: the constructor reads the source's estimate once, and the
 * getter returns that stored value.
 */
package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.alnono.roadmap.common.data.entities.workitems.SchedulingEstimate;

class TransferableEstimate implements SchedulingEstimate {

    private Double estimate;

    TransferableEstimate(SchedulingEstimate estimate) {
        this.estimate = estimate.getEstimate();
    }

    @Override
    public Double getEstimate() {
        return estimate;
    }
}
