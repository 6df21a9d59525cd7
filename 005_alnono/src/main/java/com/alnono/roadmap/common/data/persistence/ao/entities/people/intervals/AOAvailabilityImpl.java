/*
 * Wraps an AOAvailability record and links it to a resource, keeping the record's order range
 * identifier in step with that resource so intervals are grouped per resource.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals;

import com.alnono.roadmap.common.data.entities.people.IResource;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.ao.entities.people.AOResource;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOAvailabilityImpl extends AOIdentifiableImpl {

	private final AOAvailability data;

	public AOAvailabilityImpl(AOAvailability data) {
		super(data);

		this.data = data;
	}

	public IResource getResource() {
		return data.getAOResource();
	}

	public void setResource(IResource resource) {
		// A null resource only clears the link; the order range identifier keeps its previous
		// value.
		if (resource == null) {
			data.setAOResource(null);
			return;
		}

		try {
			AOResource dbResource;
			if (resource instanceof AOResource) {
				dbResource = (AOResource) resource;
			} else {
				// Any other IResource implementation is resolved to the stored AOResource with the
				// same id.
				dbResource = (AOResource) stored(AOResource.class, resource.getId());
			}

			// Resource id 42 gives "resource-42"; any failure in lookup or cast is rethrown as an
			// unchecked exception.
			data.setOrderRangeIdentifier("resource-" + dbResource.getId());
			data.setAOResource(dbResource);
		} catch (Exception ex) {
			throw new RuntimeException("Failed to set resource for availability interval.", ex);
		}
	}

	@Override
	protected IEntityPersistence persistence() {
		return null;
	}
}
