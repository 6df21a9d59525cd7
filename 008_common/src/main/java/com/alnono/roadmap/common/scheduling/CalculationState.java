package com.alnono.roadmap.common.scheduling;

/**
 * The state of a calculation as reported to clients.
 */
public enum CalculationState {
	UNKNOWN, IN_PROGRESS, DONE, ERROR, CANCELLED
}
