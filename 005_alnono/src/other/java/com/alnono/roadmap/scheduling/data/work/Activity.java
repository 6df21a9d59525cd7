/*
 * Pairs an id with a processing-stage work package and answers every work question (stage,
 * amounts, resource types, plus and minus) by delegating to that package. Identity is the id
 * alone: equals and hashCode ignore the work demands, so two activities with the same id but
 * different work compare equal and hash alike. Because plus and minus return the delegate's
 * result, arithmetic on an activity yields plain stage work packages that no longer carry the id.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.util.IImmutableNonEmptyPosDoubleMap;

import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Default implementation for {@link IActivity}
 */
@Immutable
public class Activity implements IActivity
{

    private final String id;
    private final IProcessingStageWorkPackage workDemands;

    /**
     * @param id the non null id of the activity
     * @param workDemands the non null work demands
     */
    public Activity(String id, IProcessingStageWorkPackage workDemands)
    {
        // Both checks fail fast with a NullPointerException, so every getter can delegate without
        // its own null guard.
        Preconditions.checkNotNull(id, "id must not be null");
        Preconditions.checkNotNull(workDemands, "stage work demands must not be null");
        this.id = id;
        this.workDemands = workDemands;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public IProcessingStage getProcessingStage()
    {
        return workDemands.getProcessingStage();
    }

    @Override
    public Optional<IProcessingStageWorkPackage> minus(IProcessingStageWorkPackage minuend)
    {
        return workDemands.minus(minuend);
    }

    @Override
    public IProcessingStageWorkPackage plus(IProcessingStageWorkPackage summand)
    {
        return workDemands.plus(summand);
    }

    @Override
    public double getAmount()
    {
        return workDemands.getAmount();
    }

    @Override
    public IImmutableNonEmptyPosDoubleMap<IResourceType> getPositiveTypeAmounts()
    {
        return workDemands.getPositiveTypeAmounts();
    }

    @Override
    public Set<IResourceType> getResourceTypes()
    {
        return workDemands.getResourceTypes();
    }

    @Override
    public String toString()
    {
        return "Activity [id=" + id + "]";
    }

    @Override
    public final int hashCode()
    {
        // Hashes the id only, matching equals, so activities with equal ids always produce the
        // same hash code.
        return new HashCodeBuilder().append(id).toHashCode();
    }

    @Override
    public final boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // Subclasses of Activity pass this check, and since equals and hashCode are final they
        // still compare by id alone.
        if (obj instanceof Activity == false)
        {
            return false;
        }

        final Activity other = (Activity) obj;
        return new EqualsBuilder().
        // obj fields
            append(this.id, other.id).isEquals();
    }

}
