package com.alnono.roadmap.jira.common.components.issues.sync;

import com.atlassian.jira.issue.IssueInputParameters;
import com.atlassian.jira.issue.MutableIssue;
import com.alnono.roadmap.common.data.entities.workitems.IWorkItem;

/**
 * One field to bring in line between a work item and its issue, in either direction. Each apply
 * returns true only when it changed something.
 */
public interface SyncTask {

    /**
     * Plan to issue: puts the value into the issue's input parameters where the issue differs.
     */
    boolean apply(MutableIssue issue, IssueInputParameters issueInputParameters);

    /**
     * Issue to plan: sets the value on the work item where it differs.
     */
    boolean apply(IWorkItem workItem);
}
