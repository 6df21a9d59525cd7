/*
 * Keeps at most one calculation per plan id and starts a new one when a plan's version changes.
 * All public methods synchronise on this instance, so trigger, lookup and clear never interleave.
 * triggerSolution's own lookup re-enters the same monitor. Callers read results by fetching the
 * Calculation for a plan.
 */
package com.alnono.roadmap.common.scheduling;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;

import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class Scheduling {

	private final ThreadPoolExtension threadPoolExtension;
	private final SchedulingPlanFactory schedulingPlanFactory;
	private final CalculationVitalityHandler vitalityHandler;
	private final PluginCalculationProcessProvider calculationProcessProvider;
	/**
	 * Holds the latest calculation per plan, whether finished, failed or still running.
	 */
	private final Map<String, Calculation> planIdToCalculationMap;

	@Autowired
	public Scheduling(ThreadPoolExtension threadPoolExtension, SchedulingPlanFactory schedulingPlanFactory, FeatureExtension featureExtension,
					  CalculationVitalityHandler vitalityHandler) {
		this.threadPoolExtension = threadPoolExtension;
		this.schedulingPlanFactory = schedulingPlanFactory;
		this.vitalityHandler = vitalityHandler;
		this.calculationProcessProvider = new PluginCalculationProcessProvider(featureExtension);
		planIdToCalculationMap = Maps.newHashMap();
	}

	public synchronized Optional<Calculation> getSolutionForPlan(String planId) {
		return Optional.fromNullable(planIdToCalculationMap.get(planId));
	}

	public synchronized void triggerSolution(String planId) throws Exception {

		FullContentSchedulingPlan plan;

		plan = schedulingPlanFactory.create(planId);

		// a new calculation is only triggered if there is none yet for the plan's current version
		Optional<Calculation> previous = getSolutionForPlan(planId);

		// ObjectUtils.compare treats two null versions as equal. For example, stored version 3 and
		// plan version 4 replace the calculation, while equal versions keep it even if it failed.
		if (!previous.isPresent() || ObjectUtils.compare(previous.get().getVersion(), plan.getPlanVersion()) != 0) {

			// cancel a still running calculation
			if (previous.isPresent()) {
				previous.get().cancel();
			}

			Calculation calculation = new Calculation(threadPoolExtension, calculationProcessProvider, vitalityHandler, plan);

			// The returned latch is ignored here; the calculation runs on its own and is stored at
			// once.
			calculation.calculate();

			// put newly created calculation to map
			planIdToCalculationMap.put(planId, calculation);
		}
	}

	public synchronized void clearAllResults() {
		// Drops every entry without cancelling calculations that are still running.
		planIdToCalculationMap.clear();
	}
}
