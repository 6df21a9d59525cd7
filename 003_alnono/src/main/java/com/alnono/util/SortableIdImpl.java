package com.alnono.util;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import javax.annotation.concurrent.Immutable;

/**
 * Value copy of a sortable ID: two instances are equal when ID and sort key are equal, so it can
 * serve as a map key for the object it was taken from.
 */
@Immutable
public final class SortableIdImpl
implements SortableId
{

    private final String id;

    private final String sortKey;

    public SortableIdImpl(String id, String sortKey)
    {
        Preconditions.checkNotNull(id, "id must not be null");
        this.id = id;
        this.sortKey = sortKey;
    }

    public static SortableIdImpl create(SortableId sortableId)
    {
        Preconditions.checkNotNull(sortableId, "sortable id must not be null");
        return new SortableIdImpl(sortableId.getId(), sortableId.getSortKey());
    }

    @Override
    public String getId()
    {
        return id;
    }

    @Override
    public String getSortKey()
    {
        return sortKey;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SortableIdImpl)) {
            return false;
        }
        SortableIdImpl other = (SortableIdImpl) obj;
        return id.equals(other.id) && Objects.equal(sortKey, other.sortKey);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(id, sortKey);
    }

    @Override
    public String toString()
    {
        return "SortableId [id=" + id + ", sortKey=" + sortKey + "]";
    }
}
