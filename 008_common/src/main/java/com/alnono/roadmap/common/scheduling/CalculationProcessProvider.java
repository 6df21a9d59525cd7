package com.alnono.roadmap.common.scheduling;

/**
 * Creates the process that calculates a plan of type P, and names the mode it serves.
 */
public interface CalculationProcessProvider<P> {

	CalculationProcess create(P plan, String calculationId, CalculationVitalityHandler vitalityHandler);

	CalculationMode getMode();
}
