/*
 * A work slot carrying a required identifier. The five-argument constructor makes it unrestricted.
 */
package com.alnono.roadmap.scheduling.data.group;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

public class IdentifiableWorkSlot extends BaseWorkSlot
{

    private final String slotId;

    public IdentifiableWorkSlot(String groupId, int start, int end, int index, String slotId)
    {
        this(groupId, start, end, index, slotId, false);
    }

    public IdentifiableWorkSlot(String groupId, int start, int end, int index, String slotId, boolean restricted)
    {
        super(groupId, start, end, index, restricted);
        // A null slotId is rejected with NullPointerException, so tryGetId can always return a
        // present value.
        this.slotId = Preconditions.checkNotNull(slotId);
    }

    @Override
    public Optional<String> tryGetId()
    {
        return Optional.of(this.slotId);
    }
}
