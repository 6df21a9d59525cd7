package com.alnono.roadmap.common.scheduling;

/**
 * One run of a calculation, local or remote, ending in a result.
 */
public interface CalculationProcess {

	CalculationResult execute() throws Exception;
}
