package com.alnono.roadmap.common.data.entities.people;

import javax.annotation.Nullable;

/**
 * A span in which a resource works with its own availability.
 */
public interface SchedulingAvailability extends SchedulingInterval {

    @Nullable
    Double getAvailability();
}
