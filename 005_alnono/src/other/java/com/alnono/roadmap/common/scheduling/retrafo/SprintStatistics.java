/*
 * Per-sprint work statistics for one team and slot index, adding the resource types ranked as
 * bottlenecks to the shared workload fields.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

@Immutable
class SprintStatistics extends WorkStatistics implements ISprintStatistics {

    private final String teamId;

    private final int index;

    private final List<IResourceTypeDescription> bottlenecks;

    SprintStatistics(int index, String teamId, String planningUnit, double avgResourceUtilization, double workLoad,
            double availableWork, Map<IResourceTypeDescription, Double> freeTypes, List<IResourceTypeDescription> bottlenecks) {
        super(planningUnit, avgResourceUtilization, workLoad, availableWork, freeTypes);

        this.teamId = teamId;
        this.index = index;
        // A read-only view over the given list, so its prioritized order is kept and callers of
        // getPriorizedBottleneckResourceTypes cannot modify it; a null list fails here.
        this.bottlenecks = Collections.unmodifiableList(bottlenecks);
    }

    @Override
    public String getTeamId() {
        return teamId;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public List<IResourceTypeDescription> getPriorizedBottleneckResourceTypes() {
        return bottlenecks;
    }
}
