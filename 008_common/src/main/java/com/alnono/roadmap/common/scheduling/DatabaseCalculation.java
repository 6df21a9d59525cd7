package com.alnono.roadmap.common.scheduling;

import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;

/**
 * A finished calculation whose solution was read back from the database; it is DONE from the
 * start and is never run.
 */
public class DatabaseCalculation extends Calculation {

	public DatabaseCalculation(RestSchedulingSolution solution) {
		super(null, null, null, null, null);
		this.transferableSolution = solution;
	}

	@Override
	public Long getSchedulingVersion() {
		return transferableSolution.getVersion();
	}
}
