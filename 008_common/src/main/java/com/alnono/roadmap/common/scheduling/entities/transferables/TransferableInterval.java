/*
 * Flattens scheduling intervals of any concrete kind into one plain class that can stand in as
 * either an availability or a sprint. The static from method maps a source list element by element
 * through the constructor, and persons, resources and teams use it to convert their interval
 * lists.
 */
package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.data.entities.people.SchedulingAvailability;
import com.alnono.roadmap.common.data.entities.people.SchedulingInterval;
import com.alnono.roadmap.common.data.entities.people.SchedulingSprint;

import java.util.List;

/**
 * A presence, absence, availability or sprint span; id and availability are null where the
 * source has none.
 */
class TransferableInterval implements SchedulingAvailability, SchedulingSprint {

    private String id;
    private Long startDate;
    private Long endDate;
    private Double availability;

    TransferableInterval(SchedulingInterval interval) {
        startDate = interval.getStartDate();
        endDate = interval.getEndDate();
        // The two type checks are independent, so a source that is both an availability and a
        // sprint keeps both its availability and its id.
        if (interval instanceof SchedulingAvailability) {
            availability = ((SchedulingAvailability) interval).getAvailability();
        }
        if (interval instanceof SchedulingSprint) {
            id = ((SchedulingSprint) interval).getId();
        }
    }

    /**
     * Keeps the source order and yields one entry per element; an empty list gives an empty list.
     */
    static List<TransferableInterval> from(List<? extends SchedulingInterval> intervals) {
        List<TransferableInterval> retVal = Lists.newArrayList();
        for (SchedulingInterval interval : intervals) {
            retVal.add(new TransferableInterval(interval));
        }
        return retVal;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Long getStartDate() {
        return startDate;
    }

    @Override
    public Long getEndDate() {
        return endDate;
    }

    @Override
    public Double getAvailability() {
        return availability;
    }
}
