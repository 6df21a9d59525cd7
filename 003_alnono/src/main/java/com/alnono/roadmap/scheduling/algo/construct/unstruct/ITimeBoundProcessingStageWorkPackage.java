package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.alnono.roadmap.scheduling.algo.construct.common.IHasLowerTimeBound;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;

/**
 * Stage work package limited in time on both sides and carrying a minimum workload.
 */
public interface ITimeBoundProcessingStageWorkPackage extends IHasLowerTimeBound, IProcessingStageWorkPackage {

	/**
	 * Returns the minimum workload that is needed to fulfill the minimum amount barrier.
	 */
	double getMinWorkAmount();

	int getUpperTimeBound();

	double getEligibleWorkAmount();

}
