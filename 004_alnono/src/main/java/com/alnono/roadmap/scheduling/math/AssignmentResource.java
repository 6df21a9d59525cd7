/*
 * Resource contract for the assignment math: resource types, a cost, and per-time-index queries
 * for scheduled work and slot availability, on top of sortable identity and provided work.
 */
package com.alnono.roadmap.scheduling.math;

import com.alnono.roadmap.scheduling.data.resources.WorkProvider;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.SortableId;

import java.util.Set;

public interface AssignmentResource extends SortableId, WorkProvider {

    Set<IResourceType> getTypes();

    float getCost();

    boolean isWorkScheduled(int timeIndex);

    boolean isLimitedAvailable();

    int getFirstRegularTimeIndex();

    boolean isAvailableInWorkSlot(int timeIndex);

}
