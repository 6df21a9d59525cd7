package com.alnono.roadmap.common.extensions.workitems;

import com.google.common.base.Optional;

/**
 * The time spent on a linked issue, on its own and together with the issues below it.
 */
public interface WorkData {

    Optional<Long> getTimeSpent();

    Optional<Long> getAggregatedTimeSpent();
}
