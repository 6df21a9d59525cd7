/*
 * Release-level work statistics that add an id and an optional overbooked work amount to
 * WorkStatistics, and change the utilization figure when that amount is present.
 */
package com.alnono.roadmap.common.scheduling.retrafo;

import com.google.common.base.Optional;
import com.alnono.roadmap.common.data.entities.plans.PlanningUnit;
import com.alnono.util.collection.PositivePrimitivesMap;

import javax.annotation.concurrent.Immutable;

@Immutable
class ReleaseStatistics extends WorkStatistics implements IReleaseStatistics
{

    private final String releaseId;
    private final Double overbookedWork;

    ReleaseStatistics(String releaseId, PlanningUnit planningUnit,
                      double avgResourceUtilization, double workLoad, double availableWork, PositivePrimitivesMap<IResourceTypeDescription> freeTypes,
                      Double overbookedWork)
    {
        super(planningUnit, avgResourceUtilization, workLoad, availableWork, freeTypes);
        this.releaseId = releaseId;
        this.overbookedWork = overbookedWork;
    }

    @Override
    public String getId()
    {
        return releaseId;
    }

    @Override
    public Optional<Double> getOverBookedWork()
    {
        return Optional.fromNullable(overbookedWork);
    }

    @Override
    public double getUtilization()
    {
        // Without an overbooked amount the inherited utilization is used. With one, the overbooked
        // work is taken off the workload before dividing, so workload 12, overbooked 2 and
        // available 20 give (12 - 2) / 20 = 0.5. Available work of 0 or less gives 1.0.
        if (overbookedWork == null)
            return super.getUtilization();
        else
        {
            if (getAvailableWork() <= 0.0) // avoid dividing by zero or a negative amount
            {
                return 1.0;
            }
            else
            {
                return (getWorkLoad() - (double) overbookedWork) / getAvailableWork();
            }
        }
    }

}
