package com.alnono.roadmap.common.data.generator.teams;

/**
 * An availability interval of a resource, from and to a time in milliseconds.
 */
public interface IAvailabilityConfiguration {

    Double getAvailability();

    Long getStartDate();

    Long getEndDate();
}
