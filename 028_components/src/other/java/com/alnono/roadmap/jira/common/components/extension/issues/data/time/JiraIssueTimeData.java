/*
 * Holds an issue's own time spent and an aggregate that also adds the time spent by its transitive
 * successors; either value may be absent. create reads the issue's value from
 * JiraLinkEnrichmentData, totals the successors with calculateSuccessorSpent and combines the two
 * through RmUtils.getOptionalSum. The constructor is package-private, so code outside the package
 * obtains instances through create.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.time;

import com.atlassian.pocketknife.api.logging.Log;
import com.google.common.base.Optional;
import com.alnono.roadmap.common.extensions.workitems.WorkData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;
import com.alnono.util.RmUtils;

import java.util.Collection;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@Immutable
public class JiraIssueTimeData implements WorkData {

    private final static Log LOGGER = Log.with(JiraIssueTimeData.class);

    /**
     * Null means no value is known. The getters turn it into Optional.absent rather than zero.
     */
    private final Long timeSpent;
    private final Long aggregatedTimeSpent;

    JiraIssueTimeData(@Nullable Long timeSpent, @Nullable Long aggregatedTimeSpent) {
        this.timeSpent = timeSpent;
        this.aggregatedTimeSpent = aggregatedTimeSpent;
    }

    public Optional<Long> getTimeSpent() {
        return Optional.fromNullable(timeSpent);
    }

    public Optional<Long> getAggregatedTimeSpent() {
        return Optional.fromNullable(aggregatedTimeSpent);
    }

    @Override
    public String toString() {
        return "JiraIssueTimeData{" +
                ", timeSpent=" + timeSpent +
                ", aggregatedTimeSpent=" + aggregatedTimeSpent +
                '}';
    }

    public static WorkData create(JiraLinkEnrichmentData issueInfo,
                                  @Nullable final Collection<JiraLinkEnrichmentData> transitiveSuccessorInfos)
    {
        LOGGER.debug("extract time related data from JIRA issueInfo: %s", issueInfo);

        final Long spent = issueInfo.getTimeSpent();
        final Long successorSpent = calculateSuccessorSpent(transitiveSuccessorInfos).orNull();
        final Long aggregatedSpent = RmUtils.getOptionalSum(spent, successorSpent).orNull();

        WorkData instance = new JiraIssueTimeData(spent, aggregatedSpent);

        LOGGER.debug("extracted time information: %s", instance);

        return instance;
    }

    /**
     * A null collection, an empty one, or one where every successor's time is null all give absent
     * instead of zero, so "no data" stays distinct from "nothing spent". For example, successors
     * with 30, null and 90 give 120.
     */
    private static Optional<Long> calculateSuccessorSpent(@Nullable final Collection<JiraLinkEnrichmentData> transitiveSuccessorInfos) {
        if (transitiveSuccessorInfos == null) {
            return Optional.absent();
        }

        long sum = 0;
        boolean foundNonNull = false;

        for (JiraLinkEnrichmentData transitiveSuccessorInfo : transitiveSuccessorInfos) {
            Long spent = transitiveSuccessorInfo.getTimeSpent();
            if (spent != null) {
                sum += spent;
                foundNonNull = true;
            }
        }

        if (!foundNonNull) {
            return Optional.absent();
        }

        return Optional.of(sum);
    }
}
