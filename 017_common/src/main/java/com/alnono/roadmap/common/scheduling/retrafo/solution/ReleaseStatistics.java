/*
 * Release-level work statistics that add a release id and optional overbooked work, and change how
 * utilization is computed when overbooked work is known.
 */
package com.alnono.roadmap.common.scheduling.retrafo.solution;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.util.collection.PositivePrimitivesMap;

import javax.annotation.concurrent.Immutable;

@Immutable
class ReleaseStatistics extends WorkStatistics implements IReleaseStatistics {


    private final String releaseId;
    /**
     * Null means no overbooked work was reported; getOverBookedWork then returns an absent
     * Optional and utilization falls back to the inherited calculation.
     */
    private final Double overbookedWork;

    ReleaseStatistics(String releaseId, PlanningUnit planningUnit, double avgResourceUtilization,
                      double workLoad, double availableWork, PositivePrimitivesMap<IResourceTypeDescription> freeTypes,
                      Double overbookedWork) {
        super(planningUnit, avgResourceUtilization, workLoad, availableWork, freeTypes);
        this.releaseId = releaseId;
        this.overbookedWork = overbookedWork;
    }

    @Override
    public String getId() {
        return releaseId;
    }

    @Override
    public Optional<Double> getOverBookedWork() {
        return Optional.fromNullable(overbookedWork);
    }

    /**
     * With overbooked work present, it is subtracted from the load before dividing: load 12,
     * overbooked 2, available 8 gives (12 - 2) / 8 = 1.25; available work of zero or less yields
     * 1.0 instead of a division.
     */
    @Override
    public double getUtilization() {
        if (overbookedWork == null) {
            return super.getUtilization();
        }
        // overbooked work does not count towards the utilization
        if (getAvailableWork() <= 0){
            return 1.0;
        } else {
            return (getWorkLoad() - overbookedWork) / getAvailableWork();
        }
    }
}
