/*
 * Exposes a float value tied to one resource, one type id and one time index.
 */
package com.alnono.roadmap.scheduling.math;

import com.alnono.util.SortableId;

public interface TemporalResourceAssignment {

    public AssignmentResource getResource();

    public SortableId getTypeId();

    public float getValue();

    public int getTimeIndex();

}
