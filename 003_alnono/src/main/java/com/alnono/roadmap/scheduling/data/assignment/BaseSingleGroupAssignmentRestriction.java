/*
 * Shared base for the single-group restrictions, holding an optional work slot index that is
 * checked once when constructed and then exposed as a Guava Optional.
 */
package com.alnono.roadmap.scheduling.data.assignment;

import com.google.common.base.Optional;
import com.alnono.util.PreconditionUtils;

import javax.annotation.Nullable;

abstract class BaseSingleGroupAssignmentRestriction implements AssignmentRestriction {

    private final Integer workSlotIndex;

    BaseSingleGroupAssignmentRestriction(@Nullable Integer workSlotIndex) {
        PreconditionUtils.checkArgumentNullableNonNegative(workSlotIndex);
        this.workSlotIndex = workSlotIndex;
    }

    @Override
    public Optional<Integer> getWorkSlotIndex() {
        // A null stored index becomes Optional.absent(), so callers never see null here.
        return Optional.fromNullable(workSlotIndex);
    }
}
