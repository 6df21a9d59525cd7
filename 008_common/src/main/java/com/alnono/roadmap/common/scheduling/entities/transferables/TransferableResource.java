/*
 * Snapshot of a team resource: its ids, sort order and availability are read once, and its
 * availability intervals are converted through TransferableInterval.from.
 */
package com.alnono.roadmap.common.scheduling.entities.transferables;

import com.alnono.roadmap.common.data.entities.people.SchedulingAvailability;
import com.alnono.roadmap.common.data.entities.people.SchedulingResource;

import java.util.List;

class TransferableResource implements SchedulingResource {

    private String id;
    private String personId;
    private Long sortOrder;
    private Double availability;
    private List<TransferableInterval> availabilityIntervals;

    TransferableResource(SchedulingResource resource) {
        id = resource.getId();
        personId = resource.getPersonId();
        sortOrder = resource.getSortOrder();
        // The single availability value and the interval list are stored independently, and
        // nothing here reconciles them.
        availability = resource.getAvailability();
        // Converted intervals keep their source order and, through the interval class, their
        // availability values.
        availabilityIntervals = TransferableInterval.from(resource.getAvailabilityIntervals());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getPersonId() {
        return personId;
    }

    @Override
    public Long getSortOrder() {
        return sortOrder;
    }

    @Override
    public Double getAvailability() {
        return availability;
    }

    @Override
    public List<? extends SchedulingAvailability> getAvailabilityIntervals() {
        return availabilityIntervals;
    }
}
