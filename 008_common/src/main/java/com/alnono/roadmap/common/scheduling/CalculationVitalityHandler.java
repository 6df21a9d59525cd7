package com.alnono.roadmap.common.scheduling;

/**
 * Tells a running calculation whether it has been cancelled and takes its heartbeats.
 */
public interface CalculationVitalityHandler {

	boolean cancelled(String calculationId);

	void heartbeat(String calculationId);
}
