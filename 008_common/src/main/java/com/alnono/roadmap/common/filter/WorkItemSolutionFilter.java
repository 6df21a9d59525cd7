/*
 * Narrows a plan's scheduling solution to the work items touched by the filter's teams and by its
 * releases, and returns the two id sets separately.
 */
package com.alnono.roadmap.common.filter;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.rest.entities.scheduling.RestSchedulingSolution;
import com.alnono.roadmap.common.scheduling.Calculation;

import java.util.List;
import java.util.Set;

public class WorkItemSolutionFilter {

    /**
     * Falls back to the default result when there is no calculation, no scheduling version or no
     * transferable solution.
     */
    public static WorkItemSolutionFilterResult applySolutionFilter(IWorkItemFilter filter, Optional<Calculation> calculation) throws Exception {
        if (!calculation.isPresent()) {
            return WorkItemSolutionFilterResult.createDefault();
        }
        if (calculation.get().getSchedulingVersion() == null) {
            return WorkItemSolutionFilterResult.createDefault();
        }

        RestSchedulingSolution planSolution = calculation.get().getTransferableSolution();
        if (planSolution == null) {
            return WorkItemSolutionFilterResult.createDefault();
        }
        // Teams reach work items through resources: team ids give resource ids, and each
        // assignment using one of those resources adds its story, epic and initiative ids. A null
        // id list yields an empty set.
        List<String> teamIds = filter.getTeamIds();
        Set<String> resourceIdsForTeamIds = planSolution.getResourceIdsForTeamIds(teamIds);
        Set<String> itemsOfTeams = planSolution.getWorkItemIdsForResourceIds(resourceIdsForTeamIds);

        List<String> releaseIds = filter.getReleaseIds();
        Set<String> itemsOfReleases = planSolution.getWorkItemIdsForReleaseIds(releaseIds);
        return new WorkItemSolutionFilterResult(itemsOfTeams, itemsOfReleases);
    }

}
