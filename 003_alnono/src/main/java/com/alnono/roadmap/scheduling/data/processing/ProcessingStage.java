package com.alnono.roadmap.scheduling.data.processing;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.alnono.roadmap.scheduling.data.work.IResourceType;
import com.alnono.roadmap.scheduling.data.work.ResourceType;

import java.util.Collections;
import java.util.Set;

import javax.annotation.concurrent.Immutable;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * A workflow stage for elaboration or implementation of a feature. The stage
 * defines which {@link ResourceType}s can be assigned.
 */
@Immutable
public class ProcessingStage
implements IProcessingStage
{
    public static final String DUMMY_ID = "default";

    /**
     * Shared stage holding only ResourceType.DUMMY_TYPE, with default percentage 1.0f, index 0,
     * title "default" and sort key "0".
     */
    public static final IProcessingStage DUMMY_STAGE = new ProcessingStage(
            DUMMY_ID, Sets.<IResourceType>newHashSet(ResourceType.DUMMY_TYPE), 1.0f, 0, DUMMY_ID, "0");

	private final String id;

	private final Set<IResourceType> resourceTypes;

	private final float defaultPercentage;

	private final int index;
	
	private final String title;
	
	private final String sortKey;

	/**
	 * Construct a complete {@link ProcessingStage}.
	 * 
	 * @param id stage ID
	 * @param resourceTypes set of {@link ResourceType}s that are allowed on this stage
	 * @param defaultPercentage the default percentage of this stage
	 * @param index position of the stage
	 * @param title stage title
	 * @param sortKey sort key
	 */
	public ProcessingStage(String id, Set<IResourceType> resourceTypes,
			float defaultPercentage, int index, String title, String sortKey)
	{
        // ID and sort key are required; the title may be null.
        Preconditions.checkNotNull(id, "ID must not be null");
        Preconditions.checkNotNull(sortKey, "sort key must not be null");

        this.id = id;
        // A null set fails here with a NullPointerException. Otherwise this is a read-only view,
        // so later changes to the argument still show.
        this.resourceTypes = Collections.unmodifiableSet(resourceTypes);
        this.defaultPercentage = defaultPercentage;
        this.index = index;
        this.title = title;
        this.sortKey = sortKey;
    }

    @Override
    public String getId()
    {
        return id;
    }

	@Override
	public Set<IResourceType> getResourceTypes()
	{
		return resourceTypes;
	}

    @Override
    public float getDefaultPercentage()
    {
        return defaultPercentage;
    }

    @Override
    public int getIndex()
    {
        return index;
    }

	/**
	 * Hash and equality use only the ID, so stages that share an ID are equal whatever their other
	 * fields. Both methods are final so subclasses cannot break that pairing.
	 */
	@Override
	public final int hashCode()
	{
		return new HashCodeBuilder().append(id).toHashCode();
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
        // instanceof admits subclasses. Because equals and hashCode are final, the comparison
        // stays symmetric.
        if (!(obj instanceof ProcessingStage))
        {
			return false;
        }
        ProcessingStage other = (ProcessingStage) obj;
		return new EqualsBuilder().append(id, other.id).isEquals();
	}

	@Override
	public String toString() {
		return "ProcessingStage [id=" + id + ", index=" + index + ", title="
				+ title + "]";
	}

	@Override
	public String getSortKey() {
		return sortKey;
	}

}
