package com.alnono.roadmap.common.extensions.issues;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

/**
 * Names a work item whose linked issues are to be updated, and whether its estimates are part of
 * the update.
 */
public class IssueSyncData {

    private final String workItemId;
    private final boolean syncEstimates;

    public IssueSyncData(String workItemId, boolean syncEstimates) {
        this.workItemId = workItemId;
        this.syncEstimates = syncEstimates;
    }

    public String getWorkItemId() {
        return workItemId;
    }

    public boolean isSyncEstimates() {
        return syncEstimates;
    }

    public static List<IssueSyncData> createEstimateSyncFor(Collection<String> workItemIds) {
        List<IssueSyncData> retVal = Lists.newArrayList();
        for (String workItemId : workItemIds) {
            retVal.add(new IssueSyncData(workItemId, true));
        }
        return retVal;
    }
}
