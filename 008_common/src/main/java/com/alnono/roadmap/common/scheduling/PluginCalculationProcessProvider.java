/*
 * Picks the process that runs each calculation by reading the local-calculation flag on every call
 * rather than once at construction. Flipping the flag therefore affects the next created process
 * and the next reported mode.
 */
package com.alnono.roadmap.common.scheduling;

import com.alnono.roadmap.common.data.activeobjects.ActiveObjectsUtilities;
import com.alnono.roadmap.common.data.entities.plans.FullContentSchedulingPlan;
import com.alnono.roadmap.common.extensions.features.FeatureExtension;
import com.alnono.roadmap.common.scheduling.remote.RemoteCalculationProcess;
import com.alnono.roadmap.common.utils.meta.MetaDataUtils;

/**
 * Builds a LocalCalculationProcess while local calculation is enabled, so calculations started
 * through Scheduling run in this process; otherwise a RemoteCalculationProcess that hands them to
 * the calculation service.
 */
public class PluginCalculationProcessProvider implements CalculationProcessProvider<FullContentSchedulingPlan> {

	/**
	 * Its flag decides between local and remote, and it is also handed to either process as its
	 * feature settings.
	 */
	private final FeatureExtension features;
	/**
	 * The meta data and active-objects helpers are passed only to the remote process; local runs
	 * don't use them.
	 */
	private final MetaDataUtils metaDataUtils;
	private final ActiveObjectsUtilities activeObjectsUtilities;

	public PluginCalculationProcessProvider(FeatureExtension features, MetaDataUtils metaDataUtils, ActiveObjectsUtilities activeObjectsUtilities) {
		this.features = features;
		this.metaDataUtils = metaDataUtils;
		this.activeObjectsUtilities = activeObjectsUtilities;
	}

	@Override
	public CalculationProcess create(FullContentSchedulingPlan schedulingPlan, String calculationId, CalculationVitalityHandler vitalityHandler) {
		if (features.isLocalCalculationEnabled()) {
			return new LocalCalculationProcess(schedulingPlan, calculationId, features, vitalityHandler);
		}
		return new RemoteCalculationProcess(schedulingPlan, calculationId, features, metaDataUtils, vitalityHandler, activeObjectsUtilities);
	}

	@Override
	public CalculationMode getMode() {
		// Reads the flag again, so a flag change between create and getMode can make the reported
		// mode differ from the process that was created.
		return features.isLocalCalculationEnabled() ? CalculationMode.Local : CalculationMode.Remote;
	}
}
