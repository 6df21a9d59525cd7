/*
 * Declares the contract for mapping work items to optional assignment restrictions, given the
 * resource groups from the teams transformation; the implementation puts one entry per item,
 * absent where none can be built.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;

import java.util.List;
import java.util.Map;

interface IAssignmentRestrictionTransformer {

    Map<SchedulingWorkItem, Optional<AssignmentRestriction>> createAssignmentRestrictions(List<? extends SchedulingWorkItem> workItems, TeamsTransformationResult teamTransformationResult);
}
