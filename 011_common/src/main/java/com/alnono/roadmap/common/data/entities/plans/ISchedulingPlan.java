/*
 * Plan view for scheduling that offers work items enriched with estimation data. Like IPlan, it
 * gives them as a full list, as epics, as stories and as a string-keyed map. The four plain
 * work-item accessors inherited from IPlan are redeclared as deprecated, and their Javadoc points
 * callers to these enriched counterparts.
 */
package com.alnono.roadmap.common.data.entities.plans;

import com.alnono.roadmap.common.data.entities.workitems.IEstimationEnrichedWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

import java.util.List;
import java.util.Map;

public interface ISchedulingPlan extends IPlan {

    /**
     * Enriched counterpart of IPlan.getWorkItems, which this interface deprecates.
     */
    List<IEstimationEnrichedWorkItem> getEstimationEnrichedWorkItems();

    List<IEstimationEnrichedWorkItem> getEstimationEnrichedEpics();

    List<IEstimationEnrichedWorkItem> getEstimationEnrichedStories();

    /**
     * Enriched counterpart of IPlan.getWorkItemMap, keyed by string like the map it replaces.
     */
    Map<String, IEstimationEnrichedWorkItem> getEstimationEnrichedWorkItemMap();

    /**
     * deprecated: Please see {@link #getEstimationEnrichedWorkItems()}
     */
    @Deprecated
    @Override
    List<IWorkItem> getWorkItems();

    /**
     * deprecated: Please see {@link #getEstimationEnrichedEpics()}
     */
    @Deprecated
    @Override
    List<IWorkItem> getEpics();

    /**
     * deprecated: Please see {@link #getEstimationEnrichedStories()}
     */
    @Deprecated
    @Override
    List<IWorkItem> getStories();

    /**
     * deprecated: Please see {@link #getEstimationEnrichedWorkItemMap()}
     */
    @Deprecated
    @Override
    Map<String, IWorkItem> getWorkItemMap();
}
