/*
 * Resource view used by the assignment search: offered types, cost, scheduling state per time step
 * and availability flags, on top of sortable identity and work provision.
 */
package com.alnono.roadmap.scheduling.math;

import com.alnono.roadmap.scheduling.data.resources.WorkProvider;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.util.SortableId;

import java.util.Set;

public interface AssignmentResource extends SortableId, WorkProvider {

    public abstract Set<IResourceType> getTypes();

    public abstract float getCost();

    /**
     * Read by DefaultStateTransition to decide whether to add a slot or move to the next time.
     */
    public abstract boolean isWorkScheduled(int timeIndex);

    public abstract boolean isLimitedAvailable();
    
    public abstract int getFirstRegularTimeIndex();

}
