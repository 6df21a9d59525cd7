package com.alnono.roadmap.common.scheduling;

import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;

/**
 * Told when a calculation has stored its solution.
 */
public interface CalculationListener {

	void completedWithResult(String planId, RestSchedulingSolution solution);
}
