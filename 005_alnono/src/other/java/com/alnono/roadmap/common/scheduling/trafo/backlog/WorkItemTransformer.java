/*
 * Converts one backlog work item into a scheduling processing item. Epics become unstructured
 * items, and every other type becomes an activity set tied to its parent's id. Both kinds carry
 * the id, title, index, work demand and assignment restriction. They also carry a temporal
 * restriction built from the item's stream and release ids, the sort order as a string key, and a
 * reference time step derived from the transitive release time.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.scheduling.data.assignment.IAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.work.ActivitySet;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.ITemporalAssignmentRestriction;
import com.alnono.roadmap.scheduling.data.work.IUnstructuredItem;
import com.alnono.roadmap.scheduling.data.work.UnstructuredItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class WorkItemTransformer implements IWorkItemTransformer {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(WorkItemTransformer.class);

    private final ITimeTransformer timeTransformer;

    WorkItemTransformer(ITimeTransformer timeTransformer) {
        this.timeTransformer = timeTransformer;
    }

    @Override
    public IProcessingItem transform(IWorkItem workItem, int index,
            long transitiveReleaseTime, IAssignmentRestriction assignmentRestriction,
            IAggregatedWorkPackage workDemand) {
        LOGGER.debug("create processing item for: {}", workItem);
        String id = workItem.getId();
        String title = workItem.getTitle();
        // The sort order must be non-null; its string form is the key that both item kinds
        // receive.
        String sortKey = workItem.getSortOrder().toString();

        ITemporalAssignmentRestriction temporalRestriction = createTemporalRestriction(workItem);

        // The shared time transformer maps the long release time to an int time step, which both
        // item kinds store as their reference time.
        int referenceTime = timeTransformer
                .getZeroInstantSafeTimestep(transitiveReleaseTime);

        // The type must be non-null, because equals is called on it rather than on the constant.
        if (workItem.getType().equals(WorkItems.Types.EPIC)) {
            IUnstructuredItem unstructuredItem = new UnstructuredItem(id,
                    title, index, referenceTime, workDemand,
                    assignmentRestriction, temporalRestriction, sortKey);
            LOGGER.debug("created unstructured processing item: {}",
                    unstructuredItem);
            return unstructuredItem;
        } else {
            // Every non-epic item must have a parent; a null parent fails here with a
            // NullPointerException before any item is built.
            String parentId = workItem.getParent().getId();
            IProcessingItem activitySet = ActivitySet.createInstance(id,
                    parentId, workItem.getTitle(), index, workDemand,
                    assignmentRestriction, temporalRestriction, sortKey,
                    referenceTime);
            LOGGER.debug("created activity set: {}", activitySet);
            return activitySet;
        }
    }

    /**
     * The stream id and release id are passed through unchanged; the release id becomes the
     * restriction's episode id.
     */
    private ITemporalAssignmentRestriction createTemporalRestriction(
            IWorkItem workItem) {
        String streamId = workItem.getStreamId();
        String episodeId = workItem.getReleaseId();
        ITemporalAssignmentRestriction temporalRestriction = new TemporalAssignmentRestriction(
                streamId, episodeId);
        return temporalRestriction;
    }
}
