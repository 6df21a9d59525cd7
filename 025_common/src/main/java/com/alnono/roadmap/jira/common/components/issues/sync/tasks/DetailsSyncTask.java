/*
 * Carries one details text and makes either the issue's description or the work item's details
 * equal to it. Each direction reports whether a change was needed.
 */
package com.alnono.roadmap.jira.common.components.issues.sync.tasks;

import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.google.common.base.Objects;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;
import com.alnono.roadmap.jira.common.components.issues.sync.SyncTask;

/**
 * Syncs the work item's details with the issue description, both ways.
 */
public class DetailsSyncTask implements SyncTask {

    private final String details;

    public DetailsSyncTask(String details) {
        this.details = details;
    }

    @Override
    public boolean apply(final MutableIssue issue, final IssueInputParameters issueInputParameters) {
        // The comparison is null-safe: null details against a null description means no change,
        // while null details against any text puts a null description into the parameters.
        if (Objects.equal(issue.getDescription(), details)) {
            return false;
        }
        issueInputParameters.setDescription(details);
        return true;
    }

    @Override
    public boolean apply(IWorkItem workItem) {
        // The same null-safe check on the plan side. When the values differ, the work item is
        // changed in place.
        if (Objects.equal(details, workItem.getDetails())) {
            return false;
        }
        workItem.setDetails(details);
        return true;
    }
}
