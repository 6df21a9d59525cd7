package com.alnono.roadmap.scheduling.data.resources;

import javax.annotation.concurrent.Immutable;

/**
 * A work slot without an ID, as the team transformers create them for regular sprints and for
 * Kanban time steps.
 */
@Immutable
public class WorkSlot extends AnonymousWorkSlot {

    public WorkSlot(String groupId, int start, int end, int index) {
        super(groupId, start, end, index);
    }

}
