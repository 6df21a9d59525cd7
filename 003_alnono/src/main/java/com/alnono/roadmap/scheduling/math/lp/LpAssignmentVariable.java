/*
 * One LP variable, identified by the resource and type id it pairs.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.SortableId;

public interface LpAssignmentVariable {

    public AssignmentResource getResource();

    public SortableId getTypeId();

}
