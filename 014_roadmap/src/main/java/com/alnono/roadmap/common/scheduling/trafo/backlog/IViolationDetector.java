package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.scheduling.trafo.teams.TeamsTransformationResult;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.problem.IScheduleViolation;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;

interface IViolationDetector {

    /**
     * Checks one work item and its package against the assignment, the teams and the maximum
     * resources per stage. The assignment may be absent; an absent result means no violation.
     */
    Optional<IScheduleViolation> tryFindViolation(IAggregatedWorkPackage workPackage, SchedulingWorkItem workItem, Optional<AssignmentRestriction> assignment,
                                                         TeamsTransformationResult teamTransformationResult, int maxResourcesPerStage);
}
