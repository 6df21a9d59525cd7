/*
 * A temporarily active slot that belongs to a group, with a position index and an optional id.
 */
package com.alnono.roadmap.scheduling.data.resources;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.solution.ITemporarlyActive;

public interface IWorkSlot extends ITemporarlyActive {

    String getGroupId();

    Optional<String> tryGetId();

    int getIndex();

}
