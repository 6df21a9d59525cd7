/*
 * Wraps an issue's status together with time figures derived from its spent time and remaining
 * estimate. Every status getter delegates to the wrapped StatusData.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.extensions.workitems.IssueInfo;
import com.alnono.roadmap.common.extensions.workitems.StatusData;
import com.alnono.util.RmUtils;

public class LinkEnrichmentData implements JiraLinkEnrichmentData {

    private final StatusData statusData;
    private final Long timeSpent;
    private final double timeSumOrZero;
    private final double donePercentage;

    LinkEnrichmentData(StatusData statusInfo, Long timeSpent, double timeSumOrZero, double donePercentage) {
        this.statusData = statusInfo;
        this.timeSpent = timeSpent;
        this.timeSumOrZero = timeSumOrZero;
        this.donePercentage = donePercentage;
    }

    /**
     * Derives the stored values from one IssueInfo: the sum of spent and remaining time, treated
     * as zero when the optional sum is absent, and the share of that sum already spent. For
     * example, 3 spent and 1 remaining give a sum of 4 and a done value of 0.75.
     */
    public static JiraLinkEnrichmentData create(IssueInfo issueInfo) {
        StatusData statusInfo = issueInfo.getStatus();
        Long timeSpent = issueInfo.getTimeSpent();
        Long remaining = issueInfo.getRemainingEstimate();
        Optional<Long> sum = RmUtils.getOptionalSum(timeSpent, remaining);
        double donePercentage = calculateDonePercentage(sum.or(0L), timeSpent);
        return new LinkEnrichmentData(statusInfo, timeSpent, sum.or(0L).doubleValue(), donePercentage);
    }

    @Override
    public double getTimeDonePercentage() {
        return donePercentage;
    }

    @Override
    public double getTimeSumOrZero() {
        return timeSumOrZero;
    }

    @Override
    public Long getTimeSpent() {
        return timeSpent;
    }

    @Override
    public String getId() {
        return statusData.getId();
    }

    @Override
    public String getName() {
        return statusData.getName();
    }

    @Override
    public String getIconUrl() {
        return statusData.getIconUrl();
    }

    @Override
    public Optional<String> getCategoryKey() {
        return statusData.getCategoryKey();
    }

    @Override
    public Optional<String> getCategoryColor() {
        return statusData.getCategoryColor();
    }

    @Override
    public boolean isDone() {
        return statusData.isDone();
    }

    /**
     * Returns a fraction, not a percentage; a zero sum or unknown spent time yields 0, which also
     * avoids dividing by zero.
     */
    private static double calculateDonePercentage(Long timeSum, Long spent) {
        if (timeSum == 0 || spent == null) {
            return 0;
        }
        return ((double) spent) / ((double) timeSum);
    }
}
