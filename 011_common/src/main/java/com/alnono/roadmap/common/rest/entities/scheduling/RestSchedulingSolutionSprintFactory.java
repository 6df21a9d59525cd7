package com.alnono.roadmap.common.rest.entities.scheduling;

import com.google.common.collect.Lists;
import com.alnono.roadmap.common.scheduling.retrafo.IPlanSolution;
import com.alnono.roadmap.common.scheduling.retrafo.ISprintData;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the sprints of one team of a REST solution from the solution's sprint statistics.
 */
class RestSchedulingSolutionSprintFactory {

    private RestSchedulingSolutionSprintFactory() {
    }

    /**
     * The team's sprints by ascending index; a sprint's id is its index, so it is unique only
     * within its team.
     */
    static List<RestSprintSolution> createSprintsForTeam(String teamId, IPlanSolution planSolution) {
        List<ISprintData> sprintListForTeam = Lists.newArrayList();
        for (ISprintData sprintStatistics : planSolution.getPlanStatistics().getSprintStatistics()) {
            if (sprintStatistics.getTeamId().equals(teamId)) {
                sprintListForTeam.add(sprintStatistics);
            }
        }

        Collections.sort(sprintListForTeam, new Comparator<ISprintData>() {
            @Override
            public int compare(ISprintData o1, ISprintData o2) {
                return Integer.compare(o1.getIndex(), o2.getIndex());
            }
        });

        List<RestSprintSolution> retVal = Lists.newArrayList();
        for (ISprintData sprintStatistics : sprintListForTeam) {
            retVal.add(RestSprintSolution.create(String.valueOf(sprintStatistics.getIndex()), teamId, sprintStatistics));
        }
        return retVal;
    }
}
