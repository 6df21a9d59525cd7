/*
 * Value object for one LP variable holding a resource, type ID and stage task, and it rejects
 * nulls when built. Equality and hashing use all three fields, so the object can act as a key of a
 * solution's assignment map.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.SortableId;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Immutable
public class LpAssignmentVariableImpl implements LpAssignmentVariable
{
    private final AssignmentResource resource;
    private final SortableId typeId;
    private final String stageTask;

    public LpAssignmentVariableImpl(AssignmentResource resourceId, SortableId typeId, String stageTask)
    {
        // Guava's checkNotNull throws NullPointerException with this message, or returns the
        // argument so it can be assigned directly.
        this.resource = Preconditions.checkNotNull(resourceId, "resource must not be null");
        this.typeId = Preconditions.checkNotNull(typeId, "type ID must not be null");
        this.stageTask = Preconditions.checkNotNull(stageTask, "stage task must not be null");
    }

    @Override
    public AssignmentResource getResource()
    {
        return resource;
    }

    @Override
    public SortableId getTypeId()
    {
        return typeId;
    }

    @Override
    public String getStageTask()
    {
        return stageTask;
    }

    /**
     * Declared final so no subclass can change hashing away from the three fields that equals
     * compares.
     */
    @Override
    public final int hashCode()
    {
        return new HashCodeBuilder().append(resource).append(typeId).append(stageTask).toHashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (obj == this)
        {
            return true;
        }

        // Any LpAssignmentVariable implementation can be equal to this one, since the comparison
        // goes through its getters rather than its class.
        if (!(obj instanceof LpAssignmentVariable))
        {
            return false;
        }

        LpAssignmentVariable rhs = (LpAssignmentVariable) obj;
        return new EqualsBuilder().append(resource, rhs.getResource()).append(typeId, rhs.getTypeId()).
                append(stageTask, rhs.getStageTask()).isEquals();
    }
}
