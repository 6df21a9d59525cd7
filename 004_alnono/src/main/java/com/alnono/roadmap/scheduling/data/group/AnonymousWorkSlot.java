/*
 * A work slot with no fixed identifier; tryGetId always returns absent and the slot is never
 * restricted.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.google.common.base.Optional;

import javax.annotation.concurrent.Immutable;

@Immutable
public class AnonymousWorkSlot extends BaseWorkSlot
{

    public AnonymousWorkSlot(String groupId, int start, int end, int index)
    {
        // Passing false marks the slot as unrestricted.
        super(groupId, start, end, index, false);
    }

    @Override
    public Optional<String> tryGetId()
    {
        return Optional.absent();
    }

    @Override
    public String toString()
    {
        return "WorkSlot [interval=" + interval + ", index=" + index + ", groupId=" + groupId + "]";
    }

}
