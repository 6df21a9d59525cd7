/*
 * Read-only data of one work slot: its group id, an optional title, its index, an ordered list of
 * resource types, and the inherited interval statistics.
 */
package com.alnono.roadmap.common.scheduling.retrafo.stats;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.work.IResourceType;

import java.util.List;

public interface IWorkSlotData extends IIntervalStatistics {

    String getGroupId();

    Optional<String> getSlotTitle();

    int getIndex();

    List<IResourceType> getPriorizedBottleneckResourceTypes();

}
