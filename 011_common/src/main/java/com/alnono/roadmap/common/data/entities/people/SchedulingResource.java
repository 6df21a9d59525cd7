package com.alnono.roadmap.common.data.entities.people;

import com.alnono.util.IIdentifiable;

import java.util.List;

import javax.annotation.Nullable;

/**
 * A team member: a person with a base availability and spans of other availability.
 */
public interface SchedulingResource extends IIdentifiable {

    String getPersonId();

    Long getSortOrder();

    @Nullable
    Double getAvailability();

    List<? extends SchedulingAvailability> getAvailabilityIntervals();
}
