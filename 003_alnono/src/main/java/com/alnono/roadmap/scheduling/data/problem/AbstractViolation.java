/*
 * Shared base for schedule violations that belong to one work item: each subclass passes the item
 * ID up and supplies only its violation type, and getId returns that ID.
 */
package com.alnono.roadmap.scheduling.data.problem;

import com.google.common.base.Preconditions;

/**
 * Base class for work item violations.
 */
public abstract class AbstractViolation
implements IScheduleViolation
{
    // --- Members ----------------------------------------------------------------------------------------------------

    private final String workItemId;

    // --- Constructors -----------------------------------------------------------------------------------------------

    public AbstractViolation(String workItemId)
    {
        // A null ID throws a NullPointerException here, so every subclass instance carries a
        // non-null ID.
        Preconditions.checkNotNull(workItemId, "id must not be null");
        this.workItemId = workItemId;
    }

    // --- Methods ----------------------------------------------------------------------------------------------------

    @Override
    public String getId()
    {
        return workItemId;
    }
}
