package com.alnono.roadmap.common.scheduling;

import com.alnono.calculation.CalculationState;

/**
 * Lets the solver see a calculation's vitality: a cancel through the handler stops it, and its
 * progress reports are the calculation's heartbeats.
 */
public class CaclulationStateVitalityWrapper implements CalculationState {

	private final CalculationVitalityHandler vitalityHandler;
	private final String calculationId;

	public CaclulationStateVitalityWrapper(CalculationVitalityHandler vitalityHandler, String calculationId) {
		this.vitalityHandler = vitalityHandler;
		this.calculationId = calculationId;
	}

	@Override
	public boolean isCancelled() {
		return vitalityHandler.cancelled(calculationId);
	}

	@Override
	public void setProgress() {
		vitalityHandler.heartbeat(calculationId);
	}
}
