/*
 * Value object for one LP variable, pairing a non-null resource with a non-null type id. Equality
 * and hashing use both fields. equals accepts any LpAssignmentVariable, not just this class, and
 * reads the other object's values through the interface getters. Both methods are final, so
 * subclasses cannot change how variables match as map keys.
 */
package com.alnono.roadmap.scheduling.math.lp;

import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.math.AssignmentResource;
import com.alnono.util.SortableId;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Immutable
public class LpAssignmentVariableImpl implements LpAssignmentVariable {

    private final AssignmentResource resource;

    private final SortableId typeId;

    /**
     * Null arguments fail at construction with NullPointerException, so both getters never return
     * null.
     */
    public LpAssignmentVariableImpl(AssignmentResource resourceId, SortableId typeId) {
        Preconditions.checkNotNull(resourceId, "resource ID must not be null");
        Preconditions.checkNotNull(typeId, "type ID must not be null");

        this.resource = resourceId;
        this.typeId = typeId;
    }
    @Override
    public AssignmentResource getResource() {
        return resource;
    }

    @Override
    public SortableId getTypeId() {
        return typeId;
    }

    @Override
    public String toString() {
        return "LpAssignmentVariable [resourceId=" + resource + ", typeId=" + typeId + "]";
    }

    @Override
    public final int hashCode() {
        return new HashCodeBuilder()
        .append(resource)
        .append(typeId)
        .toHashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Any implementation of the interface can compare equal, as long as its resource and type
        // id match.
        if (!(obj instanceof LpAssignmentVariable)) {
            return false;
        }
        LpAssignmentVariable rhs = (LpAssignmentVariable) obj;
        return new EqualsBuilder()
        .append(resource, rhs.getResource())
        .append(typeId, rhs.getTypeId())
        .isEquals();
    }


}
