package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.List;

/**
 * Represents statistics about a work slot, for use in later calculations. The work slot is identified by the team id
 * and slot index.
 */
public interface IWorkSlotStatistics extends IIntervalStatistics {

    String getTeamId();
    
    int getIndex();

    /**
     * Ordered by bottleneck weight as computed by the provider; empty when the slot has no
     * weights.
     */
    List<IResourceType> getPriorizedBottleneckResourceTypes();

}
