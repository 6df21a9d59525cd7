package com.alnono.roadmap.common.filter;

import java.util.Set;

/**
 * The work items the last calculation assigned to the filtered teams and releases; null where no
 * calculation result is at hand, so the stored assignments alone decide.
 */
public class WorkItemSolutionFilterResult {

    private final Set<String> teamWorkItemIds;
    private final Set<String> releaseWorkItemIds;

    public WorkItemSolutionFilterResult(Set<String> teamWorkItemIds, Set<String> releaseWorkItemIds) {
        this.teamWorkItemIds = teamWorkItemIds;
        this.releaseWorkItemIds = releaseWorkItemIds;
    }

    public Set<String> getTeamWorkItemIds() {
        return teamWorkItemIds;
    }

    public Set<String> getReleaseWorkItemIds() {
        return releaseWorkItemIds;
    }

    public static WorkItemSolutionFilterResult createDefault() {
        return new WorkItemSolutionFilterResult(null, null);
    }
}
