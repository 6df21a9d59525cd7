/*
 * Serves availability intervals under /availabilities on the generic CRUD layer. That layer calls
 * transform to turn stored entities into REST objects and calls update to copy the fields of an
 * incoming REST object onto an entity.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.entities.people.RestAvailability;

import javax.ws.rs.Path;

/**
 * Context: rest
 * 
 * REST Api for Availability intervals
 */
@Path("/availabilities")
public class AvailabilityIntervalService extends CommonOperationRestCommunicationLayer<IAvailability, RestAvailability> {

    /**
     * Constructor
     */
    public AvailabilityIntervalService() {
        super(RestAvailability.class, IAvailability.class);
    }

    @Override
    protected RestAvailability transform(IAvailability entity, boolean includeReplanningData) {
        return new RestAvailability(entity);
    }

    /**
     * With allowNull false, only the fields the client sent (non-null) are copied, which makes a
     * partial update. With allowNull true, every field is written, nulls included.
     */
    @Override
    protected void update(RestAvailability source, IAvailability target, boolean allowNull) {
        if (allowNull || source.getDetails() != null) {
            target.setDetails(source.getDetails());
        }
        if (allowNull || source.getTitle() != null) {
            target.setTitle(source.getTitle());
        }
        if (allowNull || source.getAvailability() != null) {
            Double val = source.getAvailability();
            // -1 means clear: availability -1 is stored as null even in a partial update, while an
            // omitted availability in a partial update leaves the stored value alone.
            if (val == null || val == -1d) {
                val = null;
            }
            target.setAvailability(val);
        }
        if (allowNull || source.getStartDate() != null) {
            Long val = source.getStartDate();
            // Start and end dates follow the same -1 rule; for example, endDate -1 sets the stored
            // end date to null.
            if (val == null || val == -1) {
                val = null;
            }
            target.setStartDate(val);

        }
        if (allowNull || source.getEndDate() != null) {
            Long val = source.getEndDate();
            if (val == null || val == -1) {
                val = null;
            }
            target.setEndDate(val);
        }
    }
}
