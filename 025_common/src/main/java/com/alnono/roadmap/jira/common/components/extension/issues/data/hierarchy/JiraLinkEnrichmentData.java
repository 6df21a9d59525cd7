package com.alnono.roadmap.jira.common.components.extension.issues.data.hierarchy;

import com.alnono.roadmap.common.extensions.workitems.StatusData;

/**
 * The status of a linked issue together with its tracked time.
 */
public interface JiraLinkEnrichmentData extends StatusData {

    /**
     * Time spent as a share of time spent plus remaining estimate; 0 when nothing is tracked.
     */
    double getTimeDonePercentage();

    /**
     * Time spent plus remaining estimate, or 0 when neither is known.
     */
    double getTimeSumOrZero();

    Long getTimeSpent();
}
