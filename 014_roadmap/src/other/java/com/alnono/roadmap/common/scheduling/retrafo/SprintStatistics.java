/*
 * Holds immutable statistics for one sprint of a team. It adds a team ID, a sprint index and a
 * prioritized list of bottleneck resource types to the planning unit, utilization, workload,
 * available work and free type counts kept by the superclass.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.util.collection.PositivePrimitivesMap;

import java.util.Collections;
import java.util.List;

import javax.annotation.concurrent.Immutable;

@Immutable
class SprintStatistics extends WorkStatistics implements ISprintStatistics {
    private final String teamId;
    private final int index;
    private final List<IResourceTypeDescription> bottlenecks;

    SprintStatistics(int index, String teamId, PlanningUnit planningUnit, double avgResourceUtilization, double workLoad, double availableWork,
                     PositivePrimitivesMap<IResourceTypeDescription> freeTypes, List<IResourceTypeDescription> bottlenecks) {
        super(planningUnit, avgResourceUtilization, workLoad, availableWork, freeTypes);
        this.teamId = teamId;
        this.index = index;
        // The list is wrapped read-only but not copied, so the caller's later changes to it still
        // show through; a null list fails here.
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
