/*
 * Converts one scheduling work item into a processing item for the scheduler. It combines the work
 * demand and assignment restriction it is given with a release time and a time plan restriction
 * worked out here. Epics become unstructured items; every other type becomes an activity set that
 * also carries a parent id. The time transformer is the only state held, and it turns the optional
 * earliest start into a timestep.
 */
package com.alnono.roadmap.common.scheduling.trafo.backlog;

import com.atlassian.pocketknife.api.logging.Log;
import com.alnono.roadmap.common.data.entities.workitems.SchedulingWorkItem;
import com.alnono.roadmap.common.data.entities.workitems.WorkItems;
import com.alnono.roadmap.common.scheduling.common.ITimeTransformer;
import com.alnono.roadmap.scheduling.data.assignment.AssignmentRestriction;
import com.google.common.base.Optional;
import com.alnono.roadmap.scheduling.data.time.IEpisode;
import com.alnono.roadmap.scheduling.data.time.IEpisodeStream;
import com.alnono.roadmap.scheduling.data.time.ITimePlan;
import com.alnono.roadmap.scheduling.data.work.ActivitySet;
import com.alnono.roadmap.scheduling.data.work.EpisodeRestriction;
import com.alnono.roadmap.scheduling.data.work.IAggregatedWorkPackage;
import com.alnono.roadmap.scheduling.data.work.IProcessingItem;
import com.alnono.roadmap.scheduling.data.work.StreamRestriction;
import com.alnono.roadmap.scheduling.data.work.TimePlanRestriction;
import com.alnono.roadmap.scheduling.data.work.UnstructuredItem;

import javax.annotation.Nullable;

class WorkItemTransformer implements IWorkItemTransformer {

    private static final Log LOGGER = Log.with(WorkItemTransformer.class);

    private final ITimeTransformer timeTransformer;

    WorkItemTransformer(ITimeTransformer timeTransformer) {
        this.timeTransformer = timeTransformer;
    }

    /**
     * The work item's type and sort order must be non-null, because equals and toString are called
     * on them directly.
     */
    @Override
    public IProcessingItem transform(SchedulingWorkItem workItem, int index, @Nullable Long earliestStart,
                                     AssignmentRestriction assignmentRestriction, IAggregatedWorkPackage workDemand, ITimePlan timePlan) {
        LOGGER.debug("create processing item for: %s", workItem);

        String id = workItem.getId();
        String sortKey = workItem.getSortOrder().toString();
        TimePlanRestriction temporalAssignmentRestriction = createTemporalRestriction(workItem, timePlan);
        // A missing earliest start is taken as 0 before it is converted to a timestep, so both
        // cases go through the same zero-instant-safe conversion.
        int releaseTime = timeTransformer.getZeroInstantSafeTimestep(getValueOrZero(earliestStart));

        // in case of an epic create an unstructured work item with this id, otherwise an activity set
        // with the id, since the stages are structured stored in the aggregated work package
        if (workItem.getType().equals(WorkItems.Types.EPIC)) {
            // The index, work demand and both restrictions pass straight through; the second
            // constructor argument is left null.
            UnstructuredItem item = new UnstructuredItem(id, null, index, releaseTime, workDemand, assignmentRestriction,
                    temporalAssignmentRestriction, sortKey);
            LOGGER.debug("created unstructured processing item: %s", item);
            return item;
        } else {
            // Only non-epic items carry their parent id into the processing item; an item without a parent
            // gets the root of the item tree, "-1".
            String parentId = workItem.getParentId() != null ? workItem.getParentId() : "-1";
            // Same inputs as the epic case plus the parent id, but the release time goes last in
            // this factory's argument order.
            IProcessingItem activitySet = ActivitySet.createInstance(id, parentId, null, index, workDemand,
                    assignmentRestriction, temporalAssignmentRestriction, sortKey, releaseTime);
            LOGGER.debug("created activity set: %s", activitySet);
            return activitySet;
        }
    }

    private long getValueOrZero(@Nullable Long earliestStart) {
        if (earliestStart == null) {
            return 0L;
        } else {
            return earliestStart;
        }
    }

    /**
     * An item with a release is fixed to that episode of the time plan; otherwise it may go into
     * any episode of its stream.
     */
    private TimePlanRestriction createTemporalRestriction(SchedulingWorkItem workItem, ITimePlan timePlan) {
        // The episode restriction applies only when the release id resolves to a stream of the
        // plan and matches one of that stream's episodes; in every other case the code falls
        // through to the stream lookup below.
        String episodeId = workItem.getReleaseId();
        if (episodeId != null) {
            Optional<IEpisodeStream> stream = timePlan.getStreamForEpisode(episodeId);
            if (stream.isPresent()) {
                for (IEpisode episode : stream.get().getEpisodes()) {
                    if (episodeId.equals(episode.getId())) {
                        return new EpisodeRestriction(episode);
                    }
                }
            }
        }
        IEpisodeStream itemStream = null;
        // The loop does not stop at a match, so if several streams share the item's stream id, the
        // last one is kept. With no match, itemStream stays null and is passed on as is.
        for (IEpisodeStream stream : timePlan.getEpisodeStreams()) {
            if (stream.getId().equals(workItem.getStreamId())) {
                itemStream = stream;
            }
        }
        return new StreamRestriction(itemStream);
    }
}
