/*
 * Keeps at most one Calculation per plan id and starts a new one only when the plan's scheduling
 * version has changed. triggerSolution loads the full plan through the factory and compares its
 * version with that of the cached calculation. It cancels the old calculation if one is present,
 * then starts and caches the new one. All access to the map goes through synchronized methods, and
 * that is what guards the plain HashMap.
 */
package com.alnono.roadmap.common.scheduling;

import com.google.common.base.Optional;
import com.google.common.collect.Maps;
import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.extensions.threading.ThreadPoolExtension;
import com.alnono.roadmap.common.scheduling.entities.SchedulingPlanFactory;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;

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
	private final Map<String, Calculation> planIdToCalculationMap;

	@Autowired
	public Scheduling(ThreadPoolExtension threadPoolExtension, SchedulingPlanFactory schedulingPlanFactory,
			FeatureExtension featureExtension, CalculationVitalityHandler vitalityHandler, MetaDataUtils metaDataUtils,
			ActiveObjectsUtilities activeObjectsUtilities) {
		this.threadPoolExtension = threadPoolExtension;
        this.schedulingPlanFactory = schedulingPlanFactory;
        this.vitalityHandler = vitalityHandler;
        this.calculationProcessProvider = new PluginCalculationProcessProvider(featureExtension, metaDataUtils,
				activeObjectsUtilities);

		planIdToCalculationMap = Maps.newHashMap();
    }

	public synchronized Optional<Calculation> getSolutionForPlan(String planId) {
		return Optional.fromNullable(planIdToCalculationMap.get(planId));
    }

	public synchronized void triggerSolution(String planId) throws Exception {
		FullContentSchedulingPlan plan = schedulingPlanFactory.create(planId);
		Optional<Calculation> previous = getSolutionForPlan(planId);

		// ObjectUtils.compare treats two null versions as equal, so a cached calculation with a
		// null version is kept when the plan's version is also null; a null against a non-null
		// version counts as a change.
		if (!previous.isPresent()
				|| ObjectUtils.compare(previous.get().getSchedulingVersion(), plan.getSchedulingVersion()) != 0) {
			if (previous.isPresent()) {
				previous.get().cancel();
			}
			Calculation calculation = new Calculation(threadPoolExtension, calculationProcessProvider, vitalityHandler,
					plan);
			calculation.calculate();
			planIdToCalculationMap.put(planId, calculation);
		}
    }
    
	/**
	 * Only empties the map; calculations are not cancelled here, and the next trigger for any plan
	 * starts afresh.
	 */
	public synchronized void clearAllResults() {
		planIdToCalculationMap.clear();
	}
}
