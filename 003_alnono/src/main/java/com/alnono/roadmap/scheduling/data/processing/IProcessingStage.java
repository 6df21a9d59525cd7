/*
 * A processing stage with an ID, resource types, a sort key, a default percentage and an index,
 * which ProcessingStageComparator orders by.
 */
package com.alnono.roadmap.scheduling.data.processing;

import com.alnono.roadmap.scheduling.data.IHasResourceTypes;
import com.alnono.roadmap.scheduling.data.ISortable;
import com.alnono.util.IIdentifiable;

public interface IProcessingStage
extends IIdentifiable, IHasResourceTypes, ISortable
{

    float getDefaultPercentage();

    int getIndex();
}
