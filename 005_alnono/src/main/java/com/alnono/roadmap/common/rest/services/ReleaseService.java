/*
 * Serves /releases through the common base layer: transform wraps a release as RestRelease, and
 * update merges incoming fields into a stored release, where the fixed and delta start dates
 * exclude each other and an end date of -1 clears the end date.
 */
package com.alnono.roadmap.common.rest.services;

import com.alnono.roadmap.common.data.entities.releases.IRelease;
import com.alnono.roadmap.common.rest.common.CommonOperationRestCommunicationLayer;
import com.alnono.roadmap.common.rest.entities.releases.RestRelease;

import javax.ws.rs.Path;

@Path("/releases")
public class ReleaseService extends CommonOperationRestCommunicationLayer<IRelease, RestRelease> {

	public ReleaseService() {
		super(RestRelease.class, IRelease.class);
	}

	@Override
	protected RestRelease transform(IRelease entity, boolean includeReplanningData) {
		return new RestRelease(entity);
	}

	@Override
	protected void update(RestRelease source, IRelease target, boolean allowNull) {
		if (allowNull || (source.getDetails() != null)) {
			target.setDetails(source.getDetails());
		}
		if (allowNull || (source.getTitle() != null)) {
			target.setTitle(source.getTitle());
		}
		// Setting a fixed start clears the delta start, and the block after this one does the
		// reverse. If both are present, the fixed date is set first and then removed again by the
		// delta block, so only the delta start remains.
		if (allowNull || source.getFixedStartDate().isPresent()) {
			target.setFixedStartDate(source.getFixedStartDate().orNull());
			if (source.getFixedStartDate().isPresent()) {
				target.setDeltaStartDate(null);
			}
		}
		if (allowNull || source.getDeltaStartDate().isPresent()) {
			target.setDeltaStartDate(source.getDeltaStartDate().orNull());
			if (source.getDeltaStartDate().isPresent()) {
				target.setFixedStartDate(null);
			}
		}
		if (allowNull || source.getFixedEndDate().isPresent()) {
			Long val = source.getFixedEndDate().orNull();
			// -1 works as an explicit clear even in a partial update, where an absent Optional
			// would skip the field entirely.
			if (val == null || val.longValue() == -1L) {
				val = null;
			}
			target.setFixedEndDate(val);
		}

		if (allowNull || (source.getPrimaryVersion() != null)) {
			target.setPrimaryVersion(source.getPrimaryVersion());
		}
	}
}
