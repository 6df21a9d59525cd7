package com.alnono.roadmap.scheduling.algo.construct.unstruct.stage;

import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.algo.construct.common.IMutableResourcePool;
import com.alnono.roadmap.scheduling.algo.construct.unstruct.IPartialUnstructuredItemStageProblem;
import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;

import javax.annotation.Nullable;

/**
 * Schedules the work of one stage of an unstructured item with the resources of one pool.
 */
public interface IUnstructuredStageSolver {

	/**
	 * @param bestSoFar the best schedule found for this stage in another pool; a new schedule must
	 *            not end after it
	 * @return the partial schedule of the stage in this pool, absent if none fits
	 */
	Optional<IUnstructuredItemSchedule> trySolveNextStageProblemForGroup(IPartialUnstructuredItemStageProblem stageProblem,
			IMutableResourcePool resourcePool, @Nullable IUnstructuredItemSchedule bestSoFar) throws InterruptedException;

}
