/*
 * One LP variable, keyed by resource, type ID and stage task.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.SortableId;

public interface LpAssignmentVariable
{
    AssignmentResource getResource();

    SortableId getTypeId();

    String getStageTask();
}
