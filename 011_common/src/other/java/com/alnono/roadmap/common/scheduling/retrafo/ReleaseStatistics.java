/*
 * Statistics of one release, adding its id and optional overbooked work to the shared work
 * figures.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.base.Optional;
import com.alnono.util.collection.PositivePrimitivesMap;

import javax.annotation.concurrent.Immutable;

@Immutable
class ReleaseStatistics extends WorkStatistics implements IReleaseStatistics {

	private final String releaseId;
	private final Double overbookedWork;

	ReleaseStatistics(String releaseId, String planningUnit, double avgResourceUtilization, double workLoad,
			double availableWork, PositivePrimitivesMap<IResourceTypeDescription> freeTypes, Double overbookedWork) {
		super(planningUnit, avgResourceUtilization, workLoad, availableWork, freeTypes);
		this.releaseId = releaseId;
		this.overbookedWork = overbookedWork;
	}

	@Override
	public String getId() {
		return releaseId;
	}

	@Override
	public Optional<Double> getOverBookedWork() {
		return Optional.fromNullable(overbookedWork);
	}

	/**
	 * When overbooked work is present, it is removed from the workload before dividing. For
	 * example, workload 50, overbooked 10 and available work 40 give 1.0 instead of 1.25. Without
	 * overbooked work the base rule applies, and non-positive available work still gives 1.0.
	 */
	@Override
	public double getUtilization() {
		if (overbookedWork == null) {
			return super.getUtilization();
		}
		if (getAvailableWork() <= 0.0) {
			return 1.0;
		}
		return (getWorkLoad() - overbookedWork) / getAvailableWork();
	}

}
