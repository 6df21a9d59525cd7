/*
 * Wraps an AOAbsence record so it acts as a person interval, taking person reading and assignment
 * from BaseAOPersonIntervalImpl.
 */
package com.alnono.roadmap.common.data.persistence.ao.entities.people.intervals;

import com.alnono.roadmap.common.data.persistence.common.entitypersistence.IEntityPersistence;

public class AOAbsenceImpl extends BaseAOPersonIntervalImpl {

	public AOAbsenceImpl(AOAbsence data) {
		super(data);
	}

	@Override
	protected IEntityPersistence persistence() {
		return null;
	}

}
