package com.alnono.roadmap.common.extensions.workitems;

/**
 * Time and status info of one host issue: the sum of its worklogs, its status, its estimates and
 * the issue's own time-spent field.
 */
public class IssueInfo {

    private final Long timeSpent;
    private final StatusData status;
    private final Long originalEstimate;
    private final Long remainingEstimate;
    private final Long timeSpentOnIssue;

    public IssueInfo(Long timeSpent, StatusData status, Long originalEstimate, Long remainingEstimate, Long timeSpentOnIssue) {
        this.timeSpent = timeSpent;
        this.status = status;
        this.originalEstimate = originalEstimate;
        this.remainingEstimate = remainingEstimate;
        this.timeSpentOnIssue = timeSpentOnIssue;
    }

    public Long getTimeSpent() {
        return timeSpent;
    }

    public StatusData getStatus() {
        return status;
    }

    public Long getOriginalEstimate() {
        return originalEstimate;
    }

    public Long getRemainingEstimate() {
        return remainingEstimate;
    }

    public Long getTimeSpentOnIssue() {
        return timeSpentOnIssue;
    }
}
