package com.alnono.roadmap.common.scheduling;

import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;

/**
 * Always builds a LocalCalculationProcess, so calculations started through Scheduling run in this
 * process, never remotely.
 */
public class PluginCalculationProcessProvider implements CalculationProcessProvider<FullContentSchedulingPlan> {

	private final FeatureExtension features;

	public PluginCalculationProcessProvider(FeatureExtension features) {
		this.features = features;
	}

	@Override
	public CalculationProcess create(FullContentSchedulingPlan schedulingPlan, String calculationId, CalculationVitalityHandler vitalityHandler) {
		return new LocalCalculationProcess(schedulingPlan, calculationId, features, vitalityHandler);
	}
}
