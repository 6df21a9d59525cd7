/*
 * Status of one link: id, name, icon, category key and colour, boxed Long estimates and time
 * spent, and primitive time sum, done flag and percentages.
 */
package com.alnono.roadmap.common.data.entities.extensions;

public interface IExtensionLinkStatusData {

    String getId();

    String getName();

    String getIconUrl();

    String getCategoryKey();

    String getCategoryColor();

    Long getRemainingEstimate();

    Long getOriginalEstimate();

    Long getTimeSpent();

    boolean isDone();

    long getTimeSumOrZero();

    double getDonePercentage();

    double getUnestimatedPercentage();
}
