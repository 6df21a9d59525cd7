/*
 * Base for sprint and release statistics. It holds planning unit, average resource utilization,
 * workload, available work and free capacity per resource type, and derives from them the
 * utilization ratio and a free-capacity list.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.util.RmUtils;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
abstract class WorkStatistics implements IWorkStatistics {

	private final PlanningUnit planningUnit;
	private final double avgResourceUtilization;
	private final double workLoad;
	private final double availableWork;
	private final PositivePrimitivesMap<IResourceTypeDescription> freeTypes;

	protected WorkStatistics(PlanningUnit planningUnit, double avgResourceUtilization, double workLoad, double availableWork,
			PositivePrimitivesMap<IResourceTypeDescription> freeTypes) {
		this.planningUnit = planningUnit;
		this.avgResourceUtilization = avgResourceUtilization;
		this.workLoad = workLoad;
		this.availableWork = availableWork;
		this.freeTypes = freeTypes;
	}

	@Override
	public double getAvgResourceUtilization() {
		return avgResourceUtilization;
	}

	@Override
	public double getWorkLoad() {
		return workLoad;
	}

	@Override
	public double getUtilization() {
		// Zero or negative available work would divide by zero or give a negative ratio, so it
		// reports full utilization instead.
		if (availableWork <= 0.0) {
			return 1.0;
		}
		// For example, workload 30 and available work 40 give 0.75, while workload 50 gives 1.25,
		// above full.
		return workLoad / availableWork;
	}

	@Override
	public List<IResourceTypeDescription> getFreeCapacitiesOfResourceTypes() {
		// Rebuilt from freeTypes on every call; the order of the list comes from RmUtils.
		return RmUtils.getReverseOrderWithNumericalValues(freeTypes);
	}

	@Override
	public double getAvailableWork() {
		return availableWork;
	}

	@Override
	public PositivePrimitivesMap<IResourceTypeDescription> getFreeTypes() {
		return freeTypes;
	}

	@Override
	public PlanningUnit getPlanningUnit() {
		return planningUnit;
	}

}
