/*
 * A resource type whose constructor rejects a null id, stage id or sort key and checks the
 * percentage through PreconditionUtils. Identity rests on the id alone. equals and hashCode use
 * only the id, so two types with the same id compare equal even when their percentage, stage,
 * title or flag differ. Both methods are final, so subclasses cannot change this rule.
 */
package com.alnono.roadmap.scheduling.data.work;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.alnono.util.PreconditionUtils;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Implementation of a resource type.
 * 
 */
@Immutable
public class ResourceType implements IResourceType
{
    public static final String DUMMY_ID = "dummyType";

    /**
     * Shared fallback type under DUMMY_ID with a full percentage of 1.0 and its generated flag set
     * to true. Its title is null, so toString prints "title=null".
     */
    public static final IResourceType DUMMY_TYPE = new ResourceType(DUMMY_ID, 1.0f, "default", null, true, "");

    private final String id;

    private final float percentage;

    private final String title;

    private final String stageId;

    /**
     * A Boolean object rather than a primitive, so null can mean the flag was never set.
     * isGenerated turns that null into an absent value.
     */
    private final Boolean generated;

    private final String sortOrder;

    public ResourceType(String id, float percentage, String stageId, String title, Boolean generated, String sortKey)
    {
        Preconditions.checkNotNull(id, "ID must not be null");
        Preconditions.checkNotNull(stageId, "stage ID must not be null");
        Preconditions.checkNotNull(sortKey, "sort key must not be null");
        PreconditionUtils.checkArgumentRealPercentage(percentage);

        this.id = id;
        this.percentage = percentage;
        this.stageId = stageId;
        // The title is not checked and may be null. It only appears in toString.
        this.title = title;
        this.generated = generated;
        // The constructor argument sortKey is kept here and returned by getSortKey.
        this.sortOrder = sortKey;
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public float getPercentageWithinProcessingStage()
    {
        return percentage;
    }

    @Override
    public Optional<Boolean> isGenerated()
    {
        return Optional.fromNullable(generated);
    }

    @Override
    public String getStageId()
    {
        return stageId;
    }

    @Override
    public String getSortKey()
    {
        return sortOrder;
    }

    @Override
    public String toString()
    {
        return "ResourceType [id=" + id + ", title=" + title + "]";
    }

    @Override
    public final int hashCode()
    {
        // Hashes only the id, matching equals, so equal types always land in the same hash bucket.
        return new HashCodeBuilder().append(id).toHashCode();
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
        // The instanceof check lets a subclass instance equal a ResourceType that has the same id.
        if (!(obj instanceof ResourceType))
        {
            return false;
        }
        ResourceType other = (ResourceType) obj;

        return new EqualsBuilder().append(this.id, other.id).isEquals();
    }

}
