/*
 * Contract for finding, per work item, which resources may be assigned to it, based on the
 * transformed teams.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.workitems.IEstimationEnrichedWorkItem;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;

import java.util.List;
import java.util.Map;

interface IAssignmentRestrictionTransformer {

	/**
	 * Returns one entry per given item; absent means no restriction could be built, and the
	 * backlog build later relies on this map for every item that passes its checks.
	 */
	Map<IEstimationEnrichedWorkItem, Optional<IAssignmentRestriction>> createAssignmentRestrictions(
			List<IEstimationEnrichedWorkItem> workItems, TeamsTransformationResult teamTransformationResult);

}
