/*
 * Processing item with no internal structure: it reports the Unstructured type tag, offers no
 * minimum resource combinations and refuses minimum-demand queries, leaving all stored state to
 * AbstractProcessingItem.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.resources.IWorkResource;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

@Immutable
public class UnstructuredItem extends AbstractProcessingItem implements IUnstructuredItem
{

    public UnstructuredItem(String id, @Nullable String title, int priority, int releaseTime,
            IAggregatedWorkPackage aggregatedWorkPackage, AssignmentRestriction assignmentRestriction,
            TimePlanRestriction temporalAssignmentRestriction, String sortKey)
    {
        super(id, title, priority, releaseTime, aggregatedWorkPackage, assignmentRestriction,
                temporalAssignmentRestriction, sortKey);
    }

    @Override
    public ProcessingItemType getProcessingItemType()
    {
        return ProcessingItemType.Unstructured;
    }

    @Override
    public List<Set<IWorkResource>> getMinimumAssignmentCombinations()
    {
        // Always empty for this type; together with the throw below, callers must check
        // getProcessingItemType() before asking for a minimum demand.
        return Collections.emptyList();
    }

    @Override
    public PositivePrimitivesMap<IResourceType> getMinimumAssignmentDemand(
            Set<IWorkResource> resourceCombination)
    {
        // Always throws, whatever combination is passed, including null.
        throw new UnsupportedOperationException("not supported for unstructured items");
    }

    @Override
    public String toString()
    {
        return "UnstructuredProcessingItem [id=" + id + "]";
    }

    @Override
    public final int hashCode()
    {
        // Hash and equality use only id and aggregated work package; title, priority, release
        // time, restrictions and sort key are ignored, so items differing only there are equal.
        return new HashCodeBuilder().append(id).append(aggregatedWorkPackage).toHashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // instanceof admits subclasses, and both methods are final, so a subclass cannot break
        // symmetry by comparing a different set of fields.
        if (!(obj instanceof UnstructuredItem))
        {
            return false;
        }
        UnstructuredItem other = (UnstructuredItem) obj;
        return new EqualsBuilder().append(id, other.id).append(aggregatedWorkPackage, other.aggregatedWorkPackage)
                .isEquals();
    }

}
