package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;

import javax.annotation.Nullable;

/**
 * Transforms a generic work item for backlog pull scheduling
 */
interface IWorkItemTransformer {

    /**
     * The earliest start may be null. The assignment restriction here is required, not Optional
     * as in the restriction map.
     */
    IProcessingItem transform(SchedulingWorkItem workItem, int priority
            , @Nullable Long earliestStart, AssignmentRestriction assignmentRestriction
            , IAggregatedWorkPackage workPackage, ITimePlan timePlan);
}
