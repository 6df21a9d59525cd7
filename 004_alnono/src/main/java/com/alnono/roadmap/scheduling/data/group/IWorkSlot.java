package com.alnono.roadmap.scheduling.data.group;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.solution.ITemporarlyActive;

/**
 * A work slot is identified by its group and index. The ID is optional, so slots cannot be told
 * apart by tryGetId alone.
 */
public interface IWorkSlot extends ITemporarlyActive
{

    /**
     * Returns the ID of the group that this work slot belongs to.
     *
     * @return The group ID.
     */
    String getGroupId();

    /**
     * A unique identifier of this work slot. For work slots that don't have a fixed identifier an optional with no
     * value will be returned.
     *
     * @return this work slots identifier.
     */
    Optional<String> tryGetId();

    /**
     * The index of this work slot in the itinerary. This is a relative index.
     *
     * @return this work slots index.
     */
    int getIndex();

    /**
     * A restricted work slot may involve lots of interruptions or unforeseen "drop-ins", ... and thus may not be used
     * for planning.
     *
     * @return true if this work slot is restricted.
     */
    boolean isRestricted();

}
