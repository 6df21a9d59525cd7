/*
 * Maps availability entities to RestAvailability for the /availabilities REST resource and copies
 * client fields onto stored entities on update. The rest of the request handling is inherited from
 * BaseOperationsService, which receives the REST class, the availability persistence and the
 * handler factory.
 */
package com.alnono.roadmap.common.rest.services.resources;

import com.alnono.roadmap.common.data.entities.people.IAvailability;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAvailabilityIntervalPersistence;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.people.RestAvailability;
import com.alnono.roadmap.common.rest.services.common.BaseOperationsService;

import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
@Path("/availabilities")
public class AvailabilityIntervalService extends BaseOperationsService<IAvailability, RestAvailability> {

    @Autowired
    public AvailabilityIntervalService(SecuredInvocationHandlerFactory handlerFactory,
                                       PortfolioAvailabilityIntervalPersistence availabilityIntervalPersistence) {
        super(RestAvailability.class, availabilityIntervalPersistence, handlerFactory);
    }

    /**
     * Wraps the entity directly; includeReplanningData is not used here.
     */
    @Override
    protected RestAvailability transform(IAvailability entity, boolean includeReplanningData) {
        return new RestAvailability(entity);
    }

    /**
     * With allowNull true every field is overwritten, nulls included; with allowNull false only
     * the fields the client sent are copied. Returns null in every case.
     */
    @Override
    protected Response update(RestAvailability source, IAvailability target,
                              boolean allowNull) {
        if (allowNull || source.getDetails() != null) {
            target.setDetails(source.getDetails());
        }
        if (allowNull || source.getTitle() != null) {
            target.setTitle(source.getTitle());
        }
        if (allowNull || source.getAvailability() != null) {
            Double val = source.getAvailability();
            // -1 is a clearing sentinel. Even when allowNull is false, availability -1 passes the
            // non-null check and is stored as null, so a partial update can still erase the value.
            if (val == null || val == -1) {
                val = null;
            }
            target.setAvailability(val);
        }
        // Start and end dates use the same -1 sentinel. For example, endDate -1 with allowNull
        // false sets the end date to null, and title and details have no such sentinel.
        if (allowNull || source.getStartDate() != null) {
            Long val = source.getStartDate();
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
        return null;
    }
}
