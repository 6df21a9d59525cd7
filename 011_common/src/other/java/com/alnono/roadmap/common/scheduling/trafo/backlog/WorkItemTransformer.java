/*
 * Maps a backlog work item to a processing item for the scheduler. Epics become unstructured
 * items; any other type becomes an activity set that carries its parent's id. Both kinds get the
 * item's id, title and sort key, along with the caller's global index, work demand and assignment
 * restriction. They also get a temporal restriction built from the item's stream and release ids,
 * and an earliest start converted to a timestep.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.work.ActivitySet;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.ITemporalAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.work.UnstructuredItem;

class WorkItemTransformer implements IWorkItemTransformer {

    private static final Log LOGGER = Log.with(WorkItemTransformer.class);

    private final ITimeTransformer timeTransformer;

    WorkItemTransformer(ITimeTransformer timeTransformer) {
        this.timeTransformer = timeTransformer;
    }

    @Override
    public IProcessingItem transform(IWorkItem workItem, int globalIndex, long transitiveEarliestStart,
            IAssignmentRestriction assignmentRestriction,
            IAggregatedWorkPackage workDemand) {
        LOGGER.debug("create processing item for: {}", workItem);

        String id = workItem.getId();
        String label = workItem.getTitle();
        String sortKey = workItem.getSortOrder().toString();
        ITemporalAssignmentRestriction temporalAssignmentRestriction = createTemporalRestriction(workItem);
        // The transitive earliest start uses the zero-instant-safe timestep conversion rather than
        // the plain getTimestep.
        int earliestStart = timeTransformer.getZeroInstantSafeTimestep(transitiveEarliestStart);

        // The type is compared with equals, so a null type throws a NullPointerException.
        if (workItem.getType().equals(WorkItems.Types.EPIC)) {
            IProcessingItem unstructuredItem = new UnstructuredItem(id, label, globalIndex, earliestStart, workDemand,
                    assignmentRestriction, temporalAssignmentRestriction, sortKey);
            LOGGER.debug("created unstructured processing item: {}", unstructuredItem);
            return unstructuredItem;
        } else {
            // Non-epic items must have a parent, whose id is passed as the activity set id.
            String activitySetId = workItem.getParent().getId();
            IProcessingItem activitySet = ActivitySet.createInstance(id, activitySetId, workItem.getTitle(), globalIndex,
                    workDemand, assignmentRestriction, temporalAssignmentRestriction, sortKey, earliestStart);
            LOGGER.debug("created activity set: {}", activitySet);
            return activitySet;
        }
    }

    /**
     * The restriction is built from the stream and release ids alone, passed as returned by the
     * work item.
     */
    private ITemporalAssignmentRestriction createTemporalRestriction(IWorkItem workItem) {
        String streamId = workItem.getStreamId();
        String episodeId = workItem.getReleaseId();
        ITemporalAssignmentRestriction result = new TemporalAssignmentRestriction(streamId, episodeId);
        return result;
    }
}
