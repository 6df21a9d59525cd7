/*
 * Declares the single entry point that turns a scheduling plan into a problem data source, failing
 * on dependency cycles or when no item has estimates.
 */
package com.alnono.roadmap.common.scheduling.trafo;

import com.alnono.roadmap.common.data.entities.plans.SchedulingPlan;
import com.alnono.roadmap.scheduling.data.problem.IRoadmapProblemDataSource;
import com.alnono.util.graph.CyclesDetectedException;

public interface IRoadmapPlanningProblemTransformer {

	IRoadmapProblemDataSource createProblemDataSource(final SchedulingPlan plan) throws CyclesDetectedException,
	NoEstimatedWorkItemsDefinedException;

}
