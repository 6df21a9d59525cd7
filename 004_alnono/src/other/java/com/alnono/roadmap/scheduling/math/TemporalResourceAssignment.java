/*
 * An identifiable amount assigned to one resource and type ID at a single time index.
 */
package com.alnono.roadmap.scheduling.math;

import com.alnono.util.IIdentifiable;
import com.alnono.util.SortableId;

public interface TemporalResourceAssignment extends IIdentifiable
{
    public AssignmentResource getResource();

    public SortableId getTypeId();

    public float getValue();

    public int getTimeIndex();
}
