package com.alnono.roadmap.common.data.entities.people;

import javax.annotation.Nullable;

/**
 * A time span in epoch milliseconds; a null end leaves it open.
 */
public interface SchedulingInterval {

    @Nullable
    Long getStartDate();

    @Nullable
    Long getEndDate();
}
