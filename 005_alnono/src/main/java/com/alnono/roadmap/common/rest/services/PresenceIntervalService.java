/*
 * Exposes presence intervals under /presences as a Spring component, inheriting its endpoints from
 * BasePersonIntervalService. Constructor injection supplies the presence persistence and the
 * secured invocation handler factory, and transform wraps each IPresence in a RestPresence.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.PortfolioPresenceIntervalPersistence;
import com.alnono.roadmap.common.handlers.SecuredInvocationHandlerFactory;
import com.alnono.roadmap.common.rest.entities.people.RestPresence;
import com.alnono.roadmap.common.rest.services.persons.absences.BasePersonIntervalService;

import javax.ws.rs.Path;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Path("/presences")
@Component
public class PresenceIntervalService extends BasePersonIntervalService<IPresence, RestPresence> {

	@Autowired
	public PresenceIntervalService(SecuredInvocationHandlerFactory handlerFactory, PortfolioPresenceIntervalPersistence presenceIntervalPersistence) {
		super(RestPresence.class, presenceIntervalPersistence, handlerFactory);
	}

	@Override
	protected RestPresence transform(IPresence entity, boolean includeReplanningData) {
		// includeReplanningData is not consulted here.
		return new RestPresence(entity);
	}
}
