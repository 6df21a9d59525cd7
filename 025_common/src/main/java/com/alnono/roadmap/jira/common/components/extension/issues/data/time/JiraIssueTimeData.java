/*
 * Immutable holder of an issue's own logged time, together with that time added to the time of its
 * transitive successors. The create method reads the issue info, sums the successor times while
 * skipping nulls, and combines the two through RmUtils.getOptionalSum. Either stored value may be
 * null; the getters expose both as Optionals, so "not recorded" stays distinct from zero.
 */
package com.alnono.roadmap.jira.common.components.extension.issues.data.time;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.extensions.workitems.WorkData;
import com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy.JiraLinkEnrichmentData;
import com.alnono.util.RmUtils;

import java.util.Collection;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Immutable
public class JiraIssueTimeData implements WorkData {

    private static final Logger LOGGER = LoggerFactory.getLogger(JiraIssueTimeData.class);
    /**
     * This is the issue's own time spent, and it is null when the issue info carries none.
     */
    private final Long timeSpent;
    /**
     * This is the own time combined with the summed successor time, and it is null when
     * RmUtils.getOptionalSum yields absent.
     */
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

    /**
     * A null successor collection is accepted and treated the same as having no successor time at
     * all.
     */
    public static WorkData create(JiraLinkEnrichmentData issueInfo, @Nullable Collection<JiraLinkEnrichmentData> transitiveSuccessorInfos) {
        LOGGER.debug("extract time related data from JIRA issueInfo: {}", issueInfo);
        Long spent = issueInfo.getTimeSpent();
        Long successorSpent = calculateSuccessorSpent(transitiveSuccessorInfos).orNull();
        // orNull converts an absent sum back to null, so the constructor receives plain nullable
        // Longs.
        Long aggregatedSpent = RmUtils.getOptionalSum(spent, successorSpent).orNull();
        WorkData instance = new JiraIssueTimeData(spent, aggregatedSpent);
        LOGGER.debug("extracted time information: {}", instance);
        return instance;
    }

    /**
     * Sums the successors' time spent and skips null entries; a null or empty collection, or one
     * whose entries are all null, gives absent rather than 0. For example, times of 30, null and
     * 45 give 75, while null and null give absent.
     */
    private static Optional<Long> calculateSuccessorSpent(@Nullable Collection<JiraLinkEnrichmentData> transitiveSuccessorInfos) {
        if (transitiveSuccessorInfos == null) {
            return Optional.absent();
        } else {
            long sum = 0;
            // Tracks whether at least one successor had a time, because the sum alone cannot
            // separate "all zero" from "none recorded".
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
            } else {
                return Optional.of(sum);
            }
        }
    }
}
