package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.rest.entities.people.RestAbsence;

import javax.ws.rs.Path;

/**
 * Context: rest
 * 
 * REST API for Absences intervals (extends {@link BasePersonIntervalService})
 */
@Path("/absences")
public class AbsenceIntervalService extends BasePersonIntervalService<IAbsence, RestAbsence> {

    /**
     * Constructor
     */
    public AbsenceIntervalService() {
        super(RestAbsence.class, IAbsence.class);
    }

    @Override
    protected RestAbsence transform(IAbsence entity, boolean includeReplanningData) {
        return new RestAbsence(entity);
    }
}
