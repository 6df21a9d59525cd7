/*
 * Exception signalling that the item with the given id reached the planning horizon, optionally
 * carrying the schedule built so far.
 */
package com.alnono.roadmap.scheduling.algo.construct.common;

import com.alnono.roadmap.scheduling.data.solution.IUnstructuredItemSchedule;
import com.alnono.util.IIdentifiable;

import javax.annotation.Nullable;

public class ReachedPlanningHorizonException extends BaseItemNotSchedulableException implements IIdentifiable {

	public ReachedPlanningHorizonException(String itemId) {
		super(itemId);
	}

	/**
	 * The schedule may be null when none is available.
	 */
	public ReachedPlanningHorizonException(String itemId,
			@Nullable IUnstructuredItemSchedule unstructuredProblemSolution) {
		super(itemId, unstructuredProblemSolution);
	}

}
