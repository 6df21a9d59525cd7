/*
 * Turns work items into optional assignment restrictions, based on a team transformation result.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.scheduling.trafo.teams.ITeamTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;

import java.util.List;
import java.util.Map;

interface IAssignmentRestrictionTransformer {

	/**
	 * An absent value marks an item whose assigned team has no resource group, or whose listed
	 * resources match none in that group.
	 */
	Map<IWorkItem, Optional<IAssignmentRestriction>> createAssignmentRestrictions(List<IWorkItem> workItems,
			ITeamTransformationResult teamTransformationResult);

}
