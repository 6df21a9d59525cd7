package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.alnono.roadmap.scheduling.algo.construct.common.IHasLowerTimeBound;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.work.IProcessingStageWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IRoadmapProblemStatistics;
import com.alnono.util.IIdentifiable;

/**
 * Information regarding a partial item including modified work demand and execution start times.
 */
public interface IPartialUnstructuredItemStageProblem extends IIdentifiable, IProcessingStageWorkPackage,
		IHasLowerTimeBound {

	/**
	 * Returns the minimum workload that is needed to fulfill the minimum amount barrier.
	 */
	float getMinimumWorkLoad();

	/**
	 * Together with the lower bound from IHasLowerTimeBound, this limits when the stage's work may
	 * be placed. A schedule below the minimum workload is still taken if no pool reaches it.
	 */
	int getUpperTimeBound();

	IRoadmapProblemStatistics getProjectStatistics();

	float getEligibleWorkAmount();

	IEpisode getProjectEpisode();
}
