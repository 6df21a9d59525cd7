package com.alnono.roadmap.common.scheduling.trafo;

import com.alnono.roadmap.common.data.entities.plans.IPlan;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblemDataSource;
import com.alnono.util.graph.CyclesDetectedException;

/**
 * Defines the required signature for a transformer that can create a problem
 * data set for a given plan that is used by the underlying scheduling engine
 * for actually planning the items.
 * 
 */
public interface IRoadmapPlanningProblemTransformer {

	/**
	 * Creates a problem data source from the specified plan.
	 * 
	 * @param plan
	 *            the plan
	 * @return the problem data source
	 */
	IRoadmapProblemDataSource createProblemDataSource(IPlan plan) throws CyclesDetectedException,
			NoEstimatedWorkItemsDefinedException;
}
