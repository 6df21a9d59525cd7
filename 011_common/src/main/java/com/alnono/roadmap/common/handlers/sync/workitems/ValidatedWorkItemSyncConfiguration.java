/*
 * Holds a read-only snapshot of work item sync settings that has passed basic checks: a list of
 * work item ids, flags for which fields to sync, and whether versions are synced destructively.
 * Instances come only from tryCreate. It copies the values out of any WorkItemSyncConfiguration
 * and returns absent when the input is null, its id list is null, or all six field flags are
 * false. The getters just return the stored values.
 */
package com.alnono.roadmap.common.handlers.sync.workitems;

import com.google.common.base.Optional;
import com.alnono.util.RmUtils;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public class ValidatedWorkItemSyncConfiguration implements WorkItemSyncConfiguration {
    /**
     * Wrapped as an unmodifiable view in the constructor, so callers of getWorkItemIds cannot add
     * or remove ids through it. It may be empty, because tryCreate rejects only a null list.
     */
    private final List<String> workItemIds;

    /**
     * This is not one of the field flags, and it is left out of the all-false check in tryCreate,
     * so setting it alone does not make a configuration valid.
     */
    private final boolean syncVersionsDestructively;
    
    private final boolean assigneeSynced;
    private final boolean dueDateSynced;
    private final boolean estimateSynced;
    private final boolean versionSynced;

    private final boolean summarySynced;
    private final boolean descriptionSynced;

    /**
     * Private so the checks in tryCreate cannot be bypassed. The argument order puts versionSynced
     * before syncVersionsDestructively, which differs from the field order.
     */
    private ValidatedWorkItemSyncConfiguration(List<String> workItemIds, boolean assigneeSynced, boolean dueDateSynced, boolean estimateSynced, boolean versionSynced, boolean syncVersionsDestructively, boolean summarySynced, boolean descriptionSynced) {
        this.syncVersionsDestructively = syncVersionsDestructively;
        this.summarySynced = summarySynced;
        this.descriptionSynced = descriptionSynced;
        this.workItemIds = Collections.unmodifiableList(workItemIds);
        this.assigneeSynced = assigneeSynced;
        this.dueDateSynced = dueDateSynced;
        this.estimateSynced = estimateSynced;
        this.versionSynced = versionSynced;
    }

    @Override
    public boolean isAssigneeSynced() {
        return assigneeSynced;
    }

    @Override
    public boolean isDueDateSynced() {
        return dueDateSynced;
    }

    @Override
    public boolean isEstimateSynced() {
        return estimateSynced;
    }

    @Override
    public boolean isVersionSynced() {
        return versionSynced;
    }

    @Override
    public boolean syncVersionsDestructively() {
        return syncVersionsDestructively;
    }

    @Override
    public List<String> getWorkItemIds() {
        return workItemIds;
    }

    @Override
    public boolean isSummarySynced() {
        return summarySynced;
    }

    @Override
    public boolean isDescriptionSynced() {
        return descriptionSynced;
    }

    /**
     * Invalid input yields absent rather than an exception, so null input and a request with
     * nothing to sync look the same to the caller.
     */
    public static com.google.common.base.Optional<ValidatedWorkItemSyncConfiguration> tryCreate(@Nullable WorkItemSyncConfiguration workItemSyncParameters) {
        if (workItemSyncParameters == null) {
            return Optional.absent();
        }

        final List<String> workItemIds = workItemSyncParameters.getWorkItemIds();
        if (workItemIds == null) {
            return Optional.absent();
        }

        final boolean assigneeSynced = workItemSyncParameters.isAssigneeSynced();
        final boolean dueDateSynced = workItemSyncParameters.isDueDateSynced();
        final boolean estimateSynced = workItemSyncParameters.isEstimateSynced();
        final boolean versionSynced = workItemSyncParameters.isVersionSynced();
        final boolean syncDestruct = workItemSyncParameters.syncVersionsDestructively();
        // Example: ids ["a"] with every flag false except syncVersionsDestructively gives absent
        // here, while turning on only descriptionSynced is enough to pass.
        if (RmUtils.isAllFalse(assigneeSynced, dueDateSynced, estimateSynced, versionSynced, workItemSyncParameters.isSummarySynced(), workItemSyncParameters.isDescriptionSynced())) {
            return Optional.absent();
        }
        
        return Optional.of(new ValidatedWorkItemSyncConfiguration(workItemIds, assigneeSynced, dueDateSynced, estimateSynced, versionSynced, syncDestruct, 
                workItemSyncParameters.isSummarySynced(), workItemSyncParameters.isDescriptionSynced()));
    }
}
