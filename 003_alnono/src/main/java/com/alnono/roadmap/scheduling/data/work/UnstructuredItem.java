/*
 * Processing item of the unstructured kind; the constructor passes all its state to
 * AbstractProcessingItem, and this class adds only its type tag, a short description and an
 * identity based on two fields.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Immutable
public class UnstructuredItem extends AbstractProcessingItem implements IUnstructuredItem {

    public UnstructuredItem(String id, @Nullable String title, int priority, int releaseTime,
            IAggregatedWorkPackage aggregatedWorkPackage, AssignmentRestriction assignmentRestriction,
            TimePlanRestriction temporalAssignmentRestriction, String sortKey) {
        super(id, title, priority, releaseTime, aggregatedWorkPackage, assignmentRestriction,
                temporalAssignmentRestriction, sortKey);
    }

    @Override
    public ProcessingItemType getProcessingItemType() {
        return ProcessingItemType.Unstructured;
    }

    @Override
    public String toString() {
        return "UnstructuredProcessingItem [id=" + id + "]";
    }

    /**
     * Built from the same two fields as equals, so equal items hash alike; it is final, so
     * subclasses cannot break that pairing.
     */
    @Override
    public final int hashCode() {
        return new HashCodeBuilder().append(id).append(aggregatedWorkPackage).toHashCode();
    }

    /**
     * Two items are equal when id and aggregated work package match; title, priority, release
     * time, restrictions and sort key are ignored, so items differing only in those collapse into
     * one in hash sets. The instanceof check also accepts subclass instances.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof UnstructuredItem)) {
            return false;
        }

        UnstructuredItem other = (UnstructuredItem) obj;
        return new EqualsBuilder().append(id, other.id).append(aggregatedWorkPackage, other.aggregatedWorkPackage)
                .isEquals();
    }
}
