package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.entities.people.IPresence;
import com.alnono.roadmap.common.rest.entities.people.RestPresence;

import javax.ws.rs.Path;

/**
 * REST resource for single presence intervals. Shared behaviour lives in
 * BasePersonIntervalService; this class only maps entities to RestPresence.
 */
@Path("/presences")
public class PresenceIntervalService extends BasePersonIntervalService<IPresence, RestPresence> {

	public PresenceIntervalService() {
		super(RestPresence.class, IPresence.class);
	}

	@Override
	protected RestPresence transform(IPresence entity, boolean includeReplanningData) {
		return new RestPresence(entity);
	}
}
