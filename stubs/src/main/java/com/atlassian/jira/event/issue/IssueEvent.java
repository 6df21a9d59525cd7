/*
 * Stand-in for the host's API (com.atlassian.jira.event.issue.IssueEvent), which no registry serves:
 * only the members the project calls.
 */
package com.atlassian.jira.event.issue;

import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.user.ApplicationUser;

import org.ofbiz.core.entity.GenericValue;

public class IssueEvent {

    private final Issue issue;
    private final ApplicationUser user;
    private final GenericValue changeLog;
    private final Long eventTypeId;

    public IssueEvent(final Issue issue, final ApplicationUser user, final GenericValue changeLog, final Long eventTypeId) {
        this.issue = issue;
        this.user = user;
        this.changeLog = changeLog;
        this.eventTypeId = eventTypeId;
    }

    public Issue getIssue() {
        return issue;
    }

    public ApplicationUser getUser() {
        return user;
    }

    public GenericValue getChangeLog() {
        return changeLog;
    }

    public Long getEventTypeId() {
        return eventTypeId;
    }
}
