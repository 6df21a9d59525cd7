/*
 * Gathers what an issue listener needs from one Jira issue event: one IssueFieldChangeWrapper per
 * change-log item, the issue key, and the mutable issue supplied by the caller.
 */
package com.alnono.roadmap.jira.common.components.issues;

import com.atlassian.jira.event.issue.IssueEvent;
import com.atlassian.jira.issue.MutableIssue;
import com.google.common.collect.Lists;

import java.util.List;

import org.ofbiz.core.entity.GenericValue;

public class IssueEventWrapper {

    private final MutableIssue mutableIssue;
    private final List<IssueFieldChangeWrapper> changedFields;
    private final String issueKey;

    /**
     * The key comes from the event's own issue, not from mutableIssue. With no change log the list
     * stays empty, and errors from reading related items propagate to the caller.
     */
    public IssueEventWrapper(IssueEvent issueEvent, MutableIssue mutableIssue) throws Exception {
        this.mutableIssue = mutableIssue;
        GenericValue changeLog = issueEvent.getChangeLog();
        changedFields = Lists.newArrayList();
        if (changeLog != null) {
            for (GenericValue item : changeLog.getRelated("ChildChangeItem")) {
                changedFields.add(new IssueFieldChangeWrapper(item));
            }
        }

        issueKey = issueEvent.getIssue().getKey();
    }

    public List<IssueFieldChangeWrapper> getChangedFields() {
        return changedFields;
    }

    public String getIssueKey() {
        return issueKey;
    }

    public MutableIssue getIssue() {
        return mutableIssue;
    }
}
