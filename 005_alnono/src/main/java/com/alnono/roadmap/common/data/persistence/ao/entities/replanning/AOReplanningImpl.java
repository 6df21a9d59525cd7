/*
 * Wraps an AOReplanning entity for the identifiable base class but refuses persistence(). Any call
 * to it throws, so replannings are reached only through custom queries.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.replanning;

import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiable;
import com.alnono.roadmap.common.data.persistence.ao.common.AOIdentifiableImpl;
import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOReplanningImpl extends AOIdentifiableImpl {

	public AOReplanningImpl(AOReplanning data) {
		super(data);
	}

	@Override
	protected IEntityPersistence<AOReplanning> persistence() {
		throw new RuntimeException("Access replannings only via custom queries!");
	}

}
