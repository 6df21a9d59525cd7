package com.alnono.roadmap.common.handlers.sync.workitems;

import java.util.List;

/**
 * Which work items to write back to the issue tracker, and which of their fields.
 */
public interface WorkItemSyncConfiguration {

    List<String> getWorkItemIds();

    boolean isAssigneeSynced();

    boolean isDueDateSynced();

    boolean isEstimateSynced();

    boolean isVersionSynced();

    /**
     * Whether a version set in the issue tracker may be replaced or removed.
     */
    boolean syncVersionsDestructively();

    boolean isSummarySynced();

    boolean isDescriptionSynced();
}
