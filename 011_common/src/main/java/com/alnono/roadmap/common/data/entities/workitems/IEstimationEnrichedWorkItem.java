package com.alnono.roadmap.common.data.entities.workitems;

import java.util.List;

/**
 * A work item that carries its estimates itself, so they are read from it instead of from the
 * estimate persistence; its parent and children are such work items too.
 */
public interface IEstimationEnrichedWorkItem extends IWorkItem {

    List<? extends IEstimationEnrichedWorkItem> getEstimationEnrichedChildren();

    IEstimationEnrichedWorkItem getEstimationEnrichedParent();
}
