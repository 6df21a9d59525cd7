package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.processing.IProcessingStage;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;

import java.util.List;

/**
 * Work demand of an item split by processing stage. It can be reduced by a single stage package or
 * by a whole aggregated package.
 */
public interface IMutableAggregatedWorkPackage {

	void decrease(IAggregatedWorkPackage aggregatedWorkPackage);

	float getWorkAmountForStage(IProcessingStage stage);

	boolean isEmpty();

	void decrease(IProcessingStageWorkPackage processingStageWorkPackage);

	List<IProcessingStage> getSpecifiedStages();

	/**
	 * Returns the remaining demand that is still open for a phase.
	 */
	Optional<MutableStageWorkPackage> getWorkPackageForStage(IProcessingStage currentStage);

	IAggregatedWorkPackage toImmutable();

	/**
	 * @return the open demand over all stages
	 */
	float getDemand();

}
