package com.alnono.roadmap.common.filter;

import java.util.List;

/**
 * Which work items of a plan to list: text, limit, teams, releases, stages, themes, estimate
 * range and whether completed items are shown; it also records whether the limit cut the list.
 */
public interface IWorkItemFilter {

    String getFullTextFilterString();

    Integer getLimit();

    List<String> getTeamIds();

    List<String> getReleaseIds();

    List<String> getStageIds();

    List<String> getThemeIds();

    Double getMininumEstimate();

    Double getMaximumEstimate();

    Boolean getShowCompleted();

    Boolean itemsCutoffDueToLimit();

    void setItemsCutoffDueToLimit(Boolean itemsCutoffDueToLimit);
}
