/*
 * Problem for scheduling one item: its aggregated work demand over stages, plus a per-team minimum
 * of work units in each work slot.
 */
package com.alnono.roadmap.scheduling.algo.construct.unstruct;

import com.alnono.roadmap.scheduling.algo.construct.common.IItemSchedulingProblem;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;

public interface IUnstructuredItemSchedulingProblem extends IItemSchedulingProblem {

	IAggregatedWorkPackage getWorkDemand();

	float getMinWorkUnitsPerTeamInWorkSlot();

}
