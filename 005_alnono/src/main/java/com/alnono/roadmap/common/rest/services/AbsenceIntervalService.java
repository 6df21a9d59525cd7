/*
 * Serves absence intervals under /absences as a Spring component. It hands the REST class, the
 * absence interval persistence and the secured handler factory to its generic base, which does the
 * request work. This class only decides how an entity becomes its REST form.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.entities.people.IAbsence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioAbsenceIntervalPersistence;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.people.RestAbsence;
import com.alnono.roadmap.common.rest.services.persons.absences.BasePersonIntervalService;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Context: rest
 * 
 * REST API for Absences intervals (extends {@link BasePersonIntervalService})
 */
@Path("/absences")
@Component
public class AbsenceIntervalService extends BasePersonIntervalService<IAbsence, RestAbsence> {

	@Autowired
	public AbsenceIntervalService(SecuredInvocationHandlerFactory handlerFactory, PortfolioAbsenceIntervalPersistence absenceIntervalPersistence) {
		super(RestAbsence.class, absenceIntervalPersistence, handlerFactory);
	}

	/**
	 * Wraps each entity in a new RestAbsence and ignores the replanning flag, so an absence comes
	 * out the same either way.
	 */
	@Override
	protected RestAbsence transform(IAbsence entity, boolean includeReplanningData) {
		return new RestAbsence(entity);
	}
}
